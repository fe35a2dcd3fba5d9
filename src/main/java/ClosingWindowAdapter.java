import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* Plain support class to intercept window-closing events.
*/
public class ClosingWindowAdapter extends WindowAdapter {
    /**
     * Empty body, so a close request triggers no action from this listener.
     */
    public final void windowClosing(WindowEvent e) {
    };
}
