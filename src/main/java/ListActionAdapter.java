import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * Picks the item of the list dialog that was double-clicked or chosen with Enter
 */
public class ListActionAdapter implements ActionListener {
    public ListDialog dialog;

    public ListActionAdapter(ListDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        // The text is set before the closing event is dispatched, so the close handling sees the
        // choice.
        dialog.text = dialog.itemList.getSelectedItem();
        // Closes the dialog in the same way as the window's close button.
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    }
}
