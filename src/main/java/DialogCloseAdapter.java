import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DialogCloseAdapter extends WindowAdapter {
    public InputDialog dialog;

    public DialogCloseAdapter(InputDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void windowClosing(WindowEvent e) {
        dialog.dispose();
    } // windowClosing()
}
