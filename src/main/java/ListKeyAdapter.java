/*
 * Cancels a ListDialog on Escape by setting its text to null and sending a WINDOW_CLOSING event;
 * other keys are ignored.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

/**
 * Cancels the list dialog on the Escape key
 */
public class ListKeyAdapter extends KeyAdapter {
    public ListDialog dialog;

    public ListKeyAdapter(ListDialog dialog) {
        this.dialog = dialog;
    }

    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Null marks that no item was picked.
            dialog.text = null;
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        }
    }
}
