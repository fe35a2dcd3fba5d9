/*
 * Window listener whose closing handler does nothing, so close requests are ignored.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CloseIgnoringListener extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
		// Ignore this event.
	}
}
