import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ignores the close request, so the window stays open unless another listener acts.
 */
public class NoOpCloser extends WindowAdapter {
/**
*  Does nothing.
*  @param e The window event, ignored
*/
    public final void windowClosing(WindowEvent e) {
    }
}
