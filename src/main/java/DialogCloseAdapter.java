/*
 * Disposes the stored dialog when a window-closing event arrives, including the one
 * DialogButtonListener dispatches for OK and Cancel.
 */
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DialogCloseAdapter extends WindowAdapter {
    public Dialog dialog;

    public DialogCloseAdapter(Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void windowClosing(WindowEvent e) {
        dialog.dispose();
    } // windowClosing()
}
