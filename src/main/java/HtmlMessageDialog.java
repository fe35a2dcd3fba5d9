/*
 * Shows HTML text in a dialog. The constructor puts a scroll pane in the centre and an OK button
 * below it, wired to a CloseActionListener. showMessage builds a new DisplayPanel from the text
 * each time it is called.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.ScrollPane;

/**
 * A box that shows an HTML message, with an OK button
 */
public class HtmlMessageDialog extends Dialog {
    public ScrollPane scrollPane;

    public DisplayPanel messageView;

    /**
     * Shows the HTML text, which starts with "<html>"
     */
    public final void showMessage(String text) {
        // The previous panel is removed first, so the scroll pane holds one view at a time.
        if (messageView != null)
            scrollPane.remove(messageView);
        messageView = new DisplayPanel(new Document(text), new DocumentManager(null));
        scrollPane.add(messageView);
        // validate() lays out the panel just added, which matters when the dialog is already
        // showing.
        validate();
    } // showMessage

    public HtmlMessageDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);

        setLayout(new BorderLayout());
        setSize(400, 300);
        setLocationRelativeTo(parent);

        scrollPane = new ScrollPane();
        add("Center", scrollPane);

        // south panel
        WrappingPanel southPanel = new WrappingPanel();
        Button button = new CommandButton("OK");
        button.addActionListener(new CloseActionListener(this));
        southPanel.add(button);
        add("South", southPanel);

        addWindowListener(new DialogCloseAdapter(this));
    } // HtmlMessageDialog()
}
