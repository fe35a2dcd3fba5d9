/*
 * Draws the text inside a one-pixel bevel: top and left edges use a lighter shade of the
 * background, bottom and right edges a darker one, and the two shades swap when the label is not
 * raised. Its size comes from the font metrics of the current text, and setting new text
 * invalidates and repaints it.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

// A raised or sunken bevel label component.
public class BevelLabel extends Component
{ public BevelLabel (boolean raised)
  { this ();
    this.raised = raised;
  }
  
  public BevelLabel ()
  { setText ("");
  }
  
  public final void paint (Graphics g)
  { int width = getSize ().width;
    int height = getSize ().height;
    Color back = getBackground ();
    // A raised label gets the lighter shade on its top and left; a sunken one swaps the two shades
    // so the edges look pressed in.
    Color lightColor = raised ? back.brighter ().brighter () : back.darker ().darker ();
    Color darkColor = !raised ? back.brighter ().brighter () : back.darker ().darker ();
    
    g.setColor (lightColor);
    g.drawLine (0, 0, width - 1, 0);
    g.drawLine (0, 0, 0, height - 1);
    
    g.setColor (darkColor);
    g.drawLine (width - 1, 1, width - 1, height - 1);
    g.drawLine (1, height - 1, width - 1, height - 1);

    g.setColor (back);
    g.fillRect (1, 1, width - 2, height - 2);
    
    // Clipping from (2,2) keeps the text from drawing over the top and left bevel lines.
    g.setClip (2, 2, width - 2, height - 2);
    FontMetrics fm = getFontMetrics (getFont ());
   
    g.setColor (getForeground ());
    g.drawString (getText (), 4,  fm.getAscent () + 2);
  }
  
  public final Dimension getPreferredSize () { return getMinimumSize (); }
  
  public final Dimension getMinimumSize ()
  { FontMetrics fm = getFontMetrics (getFont ());
    // Four extra pixels on each axis leave room for the bevel around the text.
    return new Dimension (fm.stringWidth (text) + 4,
                          fm.getHeight () + 4);
  }
  
  public final Dimension getMaximumSize () { return getPreferredSize (); }
  
  public final void setText (String what)
  { text = what;
    invalidate ();
    repaint ();
  }
  
  public final String getText ()
  { return text;
  }
  
  public String text;
  public boolean raised = true;
}
