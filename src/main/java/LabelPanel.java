/*
 * Builds one row of three sunken bevel labels, with two side by side in the left half and one
 * filling the right half; each setter forwards text to one label.
 */
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;

public class LabelPanel extends Panel
{ public LabelPanel ()
  { Container west;
    super.setLayout (new GridLayout (1,2));
    west = new Panel ();
    west.setLayout (new GridLayout (1,3));
    westLabel = new BevelLabel (false);
    // GridLayout ignores the "West" and "Center" names, and with the row count fixed at one, the
    // two labels split the left half evenly.
    west.add ("West", westLabel);
    innerCenterLabel = new BevelLabel (false);
    west.add ("Center", innerCenterLabel);
    add ("West", west);
    outerCenterLabel = new BevelLabel (false);
    add ("Center", outerCenterLabel);
  }
  
  public final void setWestText (String text)
  { westLabel.setText (text);
  }
  
  public final void setInnerCenterText (String text)
  { innerCenterLabel.setText (text);
  }
  
  public final void setOuterCenterText (String text)
  { outerCenterLabel.setText (text);
  }
  
  public BevelLabel westLabel,innerCenterLabel,outerCenterLabel;
}
