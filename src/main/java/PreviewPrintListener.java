/*
 * Print-button handler that prints the preview's document only once the page view has finished
 * rendering, and keeps the button disabled during that call; it does nothing without a page view.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PreviewPrintListener implements ActionListener 
{ public PreviewPrintListener (PrintPreviewFrame parent)
  { this.parent = parent;
  }
  
  public final void actionPerformed (ActionEvent e)
  { if (parent.pageView != null)
    { parent.printButton.setEnabled (false);
      if (parent.pageView.getRenderState ().isFinished ()) parent.printDocument ();
      parent.printButton.setEnabled (true);
    }
  }
  
  public final PrintPreviewFrame parent;
}
