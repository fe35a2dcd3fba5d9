/*
 * Cancel-button handler for a PreferencesDialog that discards its settings and closes it the same
 * way a window close would.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public final class CancelListener implements ActionListener {
    //__________________________________________________
    //                      public data

    public final PreferencesDialog dialog;

    //__________________________________________________
    //                      Action for cancel button

    public final void actionPerformed(final ActionEvent e) {
        // Data not fetched, return null, close the dialog
        dialog.settings = null;
        // Settings are cleared first so a caller reading getSettings after closing sees null as
        // cancelled; the closing event reaches PreferencesDialogCloser, which disposes the dialog.
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    }

    //__________________________________________________
    //                      Constructor

    public CancelListener(final PreferencesDialog dialog) {
        this.dialog = dialog;
    }
}
