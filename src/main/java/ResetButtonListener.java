import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ResetButtonListener implements ActionListener 
{ public ResetButtonListener (PrintPreviewFrame parent)
  { this.parent = parent;
  }
  
  public final void actionPerformed (ActionEvent e)
  { parent.helpButton.setEnabled (false);
    parent.showHelp ();
    parent.helpButton.setEnabled (parent.helpPage != null);
  }
  
  public final PrintPreviewFrame parent;
}
