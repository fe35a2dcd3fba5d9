/*
 * Forwards the OK button's action and its owner dialog's closing request to MessageDialog through
 * its static dispatch methods. The other window events are left empty.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class DialogListener implements ActionListener, WindowListener {
	public DialogListener(MessageDialog owner) {
		this.owner = owner;
	}
	public MessageDialog owner;
	public void actionPerformed(ActionEvent e) {
		// The source is compared by identity with the owner's OK button, so actions from any other
		// component are ignored.
		if (e.getSource() == MessageDialog.okButtonOf(owner))
			MessageDialog.dispatchAction(owner, e);
	}
	public void windowActivated(WindowEvent e) {
	}public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		// Only a closing request from the owner dialog itself is forwarded.
		if (e.getSource() == owner)
			MessageDialog.dispatchWindowClosing(owner, e);
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}
}
