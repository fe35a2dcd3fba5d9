/*
 * Builds a dialog with a message area, one text field, and OK and Cancel buttons, and hands back
 * what was entered. Both buttons share one DialogButtonListener. It stores the field's text, or
 * null, into text and then sends a closing event, which the DialogCloseAdapter turns into dispose.
 * Callers read the result with getEnteredText once the dialog has closed; for a modal dialog that
 * is after setVisible(true) returns.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.TextField;

public class InputDialog extends Dialog {
    /**
     * Null after Cancel and before any button press; it stays unchanged if the window is closed
     * without a button.
     */
    public String text;

    public TextField textField;

    public LabeledPanel northPanel;

    public final void setMessage(String message) {
        northPanel.setLabel(message);
    } // setMessage

    public final String getEnteredText() {
        return text;
    }

    public final void setVisible(boolean visible) {
        if (visible) {
            Rectangle parent;
            parent = getParent().getBounds();
            Rectangle bounds = getBounds();
            // Centres the dialog on the parent's bounds. For example, a parent at x 100 with width
            // 800 and a dialog width of 320 give x = 100 + (800 - 320) / 2 = 340.
            setLocation(
                parent.x + (parent.width - bounds.width) / 2,
                parent.y + (parent.height - bounds.height) / 2);
        }

        super.setVisible(visible);
    }

    public InputDialog(Frame parent, boolean modal) {
        super(parent, modal);

        setLayout(new BorderLayout(0, 5));

        setSize(getInsets().left + getInsets().right + 320, getInsets().top + getInsets().bottom + 125);
        setForeground(Color.black);
        setBackground(Color.lightGray);

        // north panel
        northPanel = new LabeledPanel(true);
        northPanel.setLayout(new BorderLayout());

        textField = new TextField();

        northPanel.add("Center", textField);

        add("North", northPanel);

        // south panel
        WrappingPanel southPanel = new WrappingPanel();
        southPanel.setLayout(new BorderLayout());

        // button listener
        DialogButtonListener listener = new DialogButtonListener(this);

        // ok button
        Button button = new CommandButton("OK");
        button.addActionListener(listener);
        southPanel.add("West", button);

        // cancel button
        button = new CommandButton("Cancel");
        button.addActionListener(listener);
        southPanel.add("East", button);

        add("South", southPanel);

        // this
        setTitle("");
        setResizable(false);

        addWindowListener(new DialogCloseAdapter(this));
    } // InputDialog()

    public InputDialog(Frame parent, String title, boolean modal) {
        this(parent, modal);
        setTitle(title);
    } // InputDialog()
}
