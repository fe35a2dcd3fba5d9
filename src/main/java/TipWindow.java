import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
*  A tooltip window shown next to its owner <CODE>Component</CODE>
*  while the mouse is over it.
*/
public class TipWindow extends Window implements MouseListener {

/** A Thread started while this window is shown. */
    public Thread thread;
/** The default time that the tip string should be displayed */
    public static long delayMillis = 3000;
/** The visible area of the <CODE>TipWindow</CODE> */
    public TextLabel label;
/** The <CODE>Component</CODE> that owns this <CODE>TipWindow</CODE> */
    public Component owner;

    public final void mouseReleased(MouseEvent e) {}
    public final void mousePressed(MouseEvent e) {}
    public final void mouseClicked(MouseEvent e) {}

/** Turns off this <CODE>TipWindow</CODE> */
    public final void mouseExited(MouseEvent e) {
        hideTip();
    }

/** Turns on this <CODE>TipWindow</CODE> */
    public final void mouseEntered(MouseEvent e) {
        // getLocationOnScreen throws IllegalComponentStateException when the owner is not showing,
        // so that is checked first. The tip is placed at the owner's bottom-right corner.
        if (owner.isVisible() && owner.isShowing()  ) {
            showAt(owner.getLocationOnScreen().x + owner.getSize().width,
                   owner.getLocationOnScreen().y + owner.getSize().height);
        }
    }

/**
*  Returns the preferred dimensions of this <CODE>TipWindow</CODE>.
*  @return This <CODE>TipWindow</CODE>'s preferred dimensions.
*/
    public final Dimension getPreferredSize() {
        // Width is the text width plus the horizontal insets plus 2. Height is max ascent plus max
        // descent plus the vertical insets plus 2.
        FontMetrics fm = this.getFontMetrics(this.getFont());
        Insets insets = this.getInsets();
        return new Dimension(fm.stringWidth(label.getText()) +
                             insets.left + insets.right + 2,
                             fm.getMaxAscent() + fm.getMaxDescent() +
                             insets.top + insets.bottom + 2);
    }

/** Turns off this <CODE>TipWindow</CODE>. */
    public final void hideTip() {
        // The window is hidden first, then the thread is interrupted and cleared, so the next
        // showTip starts a fresh one.
        this.setVisible(false);
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

/**
*  Positions and displays this <CODE>TipWindow</CODE>.
*  @param x The x coordinate near which this <CODE>TipWindow</CODE> is shown.
*  @param y The y coordinate near which this <CODE>TipWindow</CODE> is shown.
*/
    public final void showAt(int x, int y) {
        // The 2-pixel offset keeps the tip off the point under the mouse.
        this.setLocation(x + 2, y + 2);
        this.showTip();
    }

/** Turns on this <CODE>TipWindow</CODE>. */
    public final synchronized void showTip() {
        // At most one delay thread runs; showing the tip again while it runs starts no new thread.
        if (thread == null) {
            thread = new Thread(new DelayTask(this));
            thread.start();
        }
        this.setVisible(true);
    }

/**
*  Constructs a new <CODE>TipWindow</CODE>.
*  @param parent The object for which this <CODE>TipWindow</CODE> is a tooltip.
*  @param str    The text of this <CODE>TipWindow</CODE>'s tooltip.
*/
    public TipWindow(Component parent, String str) {
        // A Window needs an owner Frame, so each tip gets its own hidden Frame.
        super(new Frame());
        this.setLayout(new BorderLayout());
        owner = parent;
        // The font must be set before getPreferredSize is called, because it measures with this
        // font.
        this.setFont(new Font("Courier", Font.PLAIN, 12));
        label = new TextLabel(this, str);
        label.setForeground(SystemColor.infoText);
        label.setBackground(SystemColor.info);
        this.add("Center", label);
        // The size is fixed here, so later text changes do not resize the window.
        this.setSize(getPreferredSize());
    }
}
