import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * This class creates the panel to hold the components with labeled border.
 */
public class LabeledPanel extends Panel {
    //__________________________________________________
    //                      public state

    // The label text and border state
    public String label = "";
    /**
     * When true, the outer outline is drawn raised and the inner one lowered; false gives the
     * reverse.
     */
    public boolean raised = false;

    //__________________________________________________
    //             "UI delegate" paints the box

    /**
     * Paints the label and box
     */
    public final void paint(final Graphics g) {
        final Dimension mySize = getSize();
        final int left = 0, top = 0;
        final int right = mySize.width - 1;
        final int bottom = mySize.height - 1;

        // Set up the label properties
        final FontMetrics fm = getFontMetrics(getFont());
        // Leaves 2 pixels of padding on each side of the label. An empty label gets no gap in the
        // border.
        final int width = label.length() > 0 ? fm.stringWidth(label) + 4 : 0;
        final int height = fm.getHeight();
        final int indent = height / 2;

        // Draw borders
        g.setColor(getBackground());
        // Two 3D rectangles one pixel apart, with opposite raised flags, give an etched border. It
        // starts half a font height down, so the label sits centered on the top line.
        g.draw3DRect(left + indent, top + indent, right - indent, bottom - indent, raised);
        g.draw3DRect(left + indent + 1, top + indent + 1, right - 2 - indent, bottom - 2 - indent, !raised);

        // Draw label if not empty
        if (label.length() > 0) {
            g.setClip(0, 0, right, height);
            // Still in the background color, this erases the border under the label. With right at
            // 399 and a label 60 wide, the strip is 64 wide at x 167, and the text starts at 169.
            g.fillRect((right - width) / 2, 0, width, height);
            g.setFont(getFont());
            g.setColor(getForeground());
            g.drawString(label, (right - width) / 2 + 2, fm.getAscent());
        }

        // Reinit the graphics and let the components present themselves
        final Insets ins = getInsets();
        // Clips to the inset area so the children can't paint over the border or the label.
        g.setClip(ins.left, ins.top,
                right - ins.right - ins.left,
                bottom - ins.bottom - ins.top);
        paintComponents(g);
    }

    //__________________________________________________
    //                      Inherited from Component

    public final Insets getInsets() {
        Insets result;

        // Fetch fontmetrics
        final Font labelFont = getFont();
        if (labelFont != null) {
            final FontMetrics fm = getFontMetrics(labelFont);
            // The top inset leaves room for the label row plus 5 pixels: a font 13 high gives 18.
            // Before a font is set, all sides are 10.
            result = new Insets(fm.getHeight() + 5, 10, 10, 10);
        } else
            result = new Insets(10, 10, 10, 10);
        return result;
    }

    //__________________________________________________
    //                   Public interface


    /**
     * Sets the border raised or lowered
     */
    public final void setRaised(final boolean raised) {
        this.raised = raised;
        invalidate();
        repaint();
    }

    /**
     * Sets the label text.
     */
    public final void setLabel(final String text) {
        this.label = text;
        invalidate();
        repaint();
    }

    //__________________________________________________
    //                   Constructors

    /**
     * Creates a labeled panel with a raised or lowered border
     */
    public LabeledPanel(final String label, final boolean raised) {
        this(label);
        setRaised(raised);
    }

    /**
     * Creates a panel with border but no labels
     */
    public LabeledPanel(final boolean raised) {
        this();
        setRaised(raised);
    }

    /**
     * Creates a labeled panel
     */
    public LabeledPanel(final String label) {
        this();
        setLabel(label);
    }

    /**
     * Creates a panel without labels
     */
    public LabeledPanel() {
    }
}
