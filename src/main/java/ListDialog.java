/*
 * A dialog that shows a single-selection list of strings inside a labeled panel and centers itself
 * over its parent each time it is shown. The list's action and key listeners and the window-close
 * listener all receive the dialog itself.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.Rectangle;

public class ListDialog extends Dialog 
{  public ListDialog (Frame f)
   { super (f);
     initialize ();
   }
    
  public ListDialog (Frame f, String title)
  { this (f);
    setTitle (title);
  }
  
  public ListDialog (Frame f, String title, boolean isModal)
  { this (f, title);
    // This overrides the non-modal default that initialize sets.
    setModal (isModal);
  }
  
  public final void addItems (String[] list)
  { for (int i = 0; i < list.length; i++)
    { itemList.addItem (list[i]);
    }
  }
  
  public final void setVisible (boolean doShow)
  { if (doShow)
    { Rectangle parentBounds = getParent ().getBounds ();
      Rectangle bounds = getBounds ();
      // Centering uses the current sizes, so the dialog should be sized first: a parent at x=100
      // with width 400 and a dialog of width 200 give x = 100 + (400-200)/2 = 200.
      setLocation (parentBounds.x + (parentBounds.width - bounds.width) / 2, 
                   parentBounds.y + (parentBounds.height - bounds.height) / 2);
    }
    super.setVisible (doShow);
  }
  
  public final String getText ()
  { return text;
  }
  
  private final void initialize ()
   { LabeledPanel panel;
    
     setModal (false);
     setLayout (new BorderLayout ());
     setForeground (Color.black);
     setBackground (Color.lightGray);
     panel = new LabeledPanel (true);
     panel.setLayout (new BorderLayout ());
     itemList = new List ();
     itemList.setMultipleMode (false);
     itemList.addActionListener (new ListActionAdapter (this));
     itemList.addKeyListener (new ListKeyAdapter (this));
     panel.add ("Center", itemList);
     add ("Center", panel);
     addWindowListener (new DialogCloseAdapter (this));
   }
  
  public List itemList;
  public String text;
}
