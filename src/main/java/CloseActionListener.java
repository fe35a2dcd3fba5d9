/*
 * Button handler that closes the given window by posting it a WINDOW_CLOSING event instead of
 * hiding or disposing it directly.
 */
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * The close button action
 */
public final class CloseActionListener implements ActionListener {
    //_______________________________________________________________________
    //                   Public data

    public final Window frame;

    //_______________________________________________________________________
    //                   Methods

    public final void actionPerformed(final ActionEvent e) {
        // Going through the closing event lets the frame's registered window listeners perform the
        // actual close, so button and title-bar close behave alike.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }

    //_______________________________________________________________________
    //                   Constructors

    /**
     * Creates the action listener
     */
    public CloseActionListener(final Window frame) {
        this.frame = frame;
    }
}
