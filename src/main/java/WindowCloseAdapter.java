/*
 * Window listener whose callbacks all do nothing, windowClosing included.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloseAdapter extends WindowAdapter {
	
	// ignores window-closing requests
	public void windowClosing(WindowEvent e) {
		;
	}
}
