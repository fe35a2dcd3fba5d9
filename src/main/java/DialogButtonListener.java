/*
 * Turns the OK and Cancel button actions of an InputDialog into a result, either the entered text
 * or null, and then sends the dialog a window-closing event.
 */
import java.awt.event.WindowEvent;

public class DialogButtonListener implements java.awt.event.ActionListener {
    public InputDialog dialog;

    public DialogButtonListener(InputDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            dialog.text = dialog.textField.getText();
            // The closing event reaches the dialog's DialogCloseAdapter, which disposes it.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        } else if (e.getActionCommand().equals("Cancel")) {
            dialog.text = null; 
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        }
    } // actionPerformed()
} // class
