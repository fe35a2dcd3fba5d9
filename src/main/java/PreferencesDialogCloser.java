import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The preferences dialog close action
 */
public class PreferencesDialogCloser extends WindowAdapter {
    //_______________________________________________________________________
    //                   Public data

    public PreferencesDialog dialog;

    //_______________________________________________________________________
    //                   Inherited them from WindowAdapter

    /**
     * Disposes the dialog
     */
    public final void windowClosing(final WindowEvent e) {
        // Destroy the dialog
        dialog.dispose();
    }

    //_______________________________________________________________________
    //                   Constructors

    /**
     * Creates the closing behavior
     */
    public PreferencesDialogCloser(final PreferencesDialog dialog) {
        // This is the dialog that is disposed when its window closes. It must not be null, because
        // windowClosing calls dispose on it without a check.
        this.dialog = dialog;
    }
}
