import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
*  A BulletIcon is created by a Block during
*  formatting, and displayed at the beginning of a run
*  of text belonging to a Block.  It draws a filled circle
*  sized to the current font.
*/
public class BulletIcon extends Component {

/**
*  Draws a bullet in the foreground color.
*  @param g The Graphics environment in which to draw this BulletIcon.
*/
    public final void paint(Graphics g) {
        // Nothing is drawn until a font is set; without a font the preferred size is 0 by 0.
        if (getFont() != null) {
            Dimension rd = getSize();
            // The diameter is 2 pixels less than the shorter side, and the circle is centred. For
            // example, 8 by 16 gives a diameter of 6, drawn at (1, 5).
            int min = Math.min(rd.width, rd.height) - 2;
            g.setColor(getForeground());
            g.fillOval((rd.width - min) / 2, (rd.height - min) / 2, min, min);
        }
    }

/**
*  Returns this BulletIcon's preferred size: the width of "o" by the font height.
*  @return This BulletIcon's preferred size.
*/
    public final Dimension getPreferredSize() {
        Font f = getFont();
        if (f != null) {
            FontMetrics fm = getFontMetrics(f);
            // The bullet takes the width of an "o" and the full line height, so it sits in line
            // with the text.
            return new Dimension(fm.stringWidth("o"), fm.getHeight());
        }
        else {
            return new Dimension(0, 0);
        }
    }

/**
*  Returns this BulletIcon's minimum size, which equals its preferred size.
*  @return This BulletIcon's minimum size.
*/
    public final Dimension getMinimumSize() {
        // Minimum and maximum equal the preferred size, so a layout never stretches or shrinks the
        // bullet.
        return getPreferredSize();
    }

/**
*  Returns this BulletIcon's maximum size, which equals its preferred size.
*  @return This BulletIcon's maximum size.
*/
    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

/**
*  Constructs a BulletIcon associated with the supplied Block.
*  @param element The parent Block in whose context this BulletIcon is
*  being constructed.
*/
    public BulletIcon(Block element) {
  }
}
