import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class ResizeListener extends ComponentAdapter {
    public HelpViewerFrame frame;
    // the frame's last size: showing the frame reports it resized to the size it has, and laying
    // the page out again then stopped the running layout (a stop that may leave the AWT lock held)
    public Dimension size;

    public final void componentResized(ComponentEvent e) {
        // Only a real size change of the frame itself causes a relayout.
        if (e.getSource() == frame && !frame.getSize().equals(size)) {
            size = frame.getSize();
            if (frame.topicView != null) {
                frame.topicView.doLayout();
            }            
        }
    }

    public ResizeListener(HelpViewerFrame theFrame) {
        this.frame = theFrame;
        // The starting size is recorded so that the frame's first resize event, reporting its
        // current size, is ignored.
        this.size = theFrame.getSize();
    }
}
