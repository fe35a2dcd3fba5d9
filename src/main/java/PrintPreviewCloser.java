/*
 * Closing the preview frame is ignored while printing; otherwise it stops page rendering, ends any
 * print job, restores the stored icon and hides the frame.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PrintPreviewCloser extends WindowAdapter
{ public PrintPreviewCloser (PrintPreviewFrame frame)
  { this.frame = frame;
  }
  
  public final void windowClosing (WindowEvent e)
  { if (frame.printing) return;
    if (frame.pageView != null) frame.pageView.getRenderState ().stopRendering ();
    if (frame.printJob != null) frame.printJob.end ();
    if (frame.icon != null) frame.setIconImage (frame.icon);
    frame.setVisible (false);
  }
  
  public PrintPreviewFrame frame;
}
