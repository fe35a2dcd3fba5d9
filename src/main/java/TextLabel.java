import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The text shown inside the tooltip window
 */
public class TextLabel extends Component {
    public String text;

    //_______________________________________________________________________
    //                   Methods

    /**
     * Returns the tooltip's message
     */
    public final String getText() {
        return text;
    }

    /**
     * Paints the text
     */
    public final void paint(final Graphics g) {
        final Dimension rect = getSize();

        // Prepare the surface (erase, outline)
        g.setColor(getBackground());
        g.fillRect(0, 0, rect.width, rect.height);

        // Paint the text
        final FontMetrics fm = g.getFontMetrics(getFont());
        // Centers the text: a label 100 wide with text 40 wide starts at x 30. A height of 20,
        // with font height 14 and ascent 11, puts the baseline at 14.
        final int left = (rect.width - fm.stringWidth(text)) / 2;
        final int top = (rect.height - fm.getHeight()) / 2 + fm.getAscent();
        g.setColor(getForeground());
        g.drawString(text, left, top);
        // The outline is drawn last, over the filled background.
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }

    //_______________________________________________________________________
    //                   Constructors

    /**
     * Creates the tooltip text for given tip window
     */
    public TextLabel(final TipWindow container, final String text) {
        this.text = text;
    }
}
