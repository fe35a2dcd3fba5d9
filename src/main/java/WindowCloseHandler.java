import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener whose close handler does nothing.
 */
public class WindowCloseHandler extends WindowAdapter {

    /**
     * Ignores the close request.
     *
     * @param wme window event
     */
    public void windowClosing(WindowEvent wme) {
    }
}
