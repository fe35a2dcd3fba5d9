/*
 * Help-button handler on the preview frame: it disables the button while showHelp runs, then
 * re-enables it only if the frame has a help page.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PreviewHelpListener implements ActionListener 
{ public PreviewHelpListener (PrintPreviewFrame parent)
  { this.parent = parent;
  }
  
  public final void actionPerformed (ActionEvent e)
  { parent.helpButton.setEnabled (false);
    parent.showHelp ();
    parent.helpButton.setEnabled (parent.helpPage != null);
  }
  
  public final PrintPreviewFrame parent;
}
