import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Forwards only presses whose source is its own canvas to the canvas handler. Clicks, releases and
 * enter/exit events are ignored.
 */
public class CanvasMouseListener implements MouseListener {
  public MemoryViewCanvas canvas;

  /** Constructor */
  public CanvasMouseListener(MemoryViewCanvas canvas) {
    this.canvas = canvas;
  }

  /** Implement interface method */
  public final void mouseClicked(MouseEvent e) {}

  /** Implement interface method */
  public final void mouseEntered(MouseEvent e) {}

  /** Implement interface method */
  public final void mouseExited(MouseEvent e) {}

  /** Implement interface method */
  public final void mousePressed(MouseEvent e) {
    if (e.getSource() == canvas) {
      MemoryViewCanvas.handleMousePressed(canvas, e);
    }
  }

  /** Implement interface method */
  public final void mouseReleased(MouseEvent e) {}
}
