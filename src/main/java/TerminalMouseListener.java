/*
 * Forwards mouse presses on a TerminalCanvas to its static handleMouseClick, passing the canvas
 * and the event. Every other mouse callback is an empty no-op.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class TerminalMouseListener implements MouseListener {

    public TerminalCanvas owner = null;

    public TerminalMouseListener(TerminalCanvas owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }
    @Override
    public final void mousePressed(MouseEvent e) {
      // Presses from any other component this listener is attached to are ignored.
      if (e.getSource() == owner)
        /* Mouse press somewhere in the canvas. */
        TerminalCanvas.handleMouseClick(owner, e);

    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }
}
