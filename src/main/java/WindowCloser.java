/*
 * Hides its HelpViewerFrame, rather than disposing it, when that frame is asked to close. Closing
 * events from any other window are ignored.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloser extends WindowAdapter {

    public HelpViewerFrame frame;

    public final void windowClosing(WindowEvent e) {
        if (e.getSource() == frame) {
            if (frame.topicView != null) {
                frame.setVisible(false);
            }
            else {
                frame.setVisible(false);
            }            
        }
    }

    public WindowCloser(HelpViewerFrame theFrame) {
        this.frame = theFrame;
    }
}
