import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class ResizeListener extends ComponentAdapter {
    public HelpViewerFrame frame;

    public final void componentResized(ComponentEvent e) {
        if (e.getSource() == frame) {
            if (frame.topicView != null) {
                frame.topicView.doLayout();
            }            
        }
    }

    public ResizeListener(HelpViewerFrame theFrame) {
        this.frame = theFrame;
    }
}
