import java.awt.Button;

/**
 * A button that also fires on the Enter key, and moves
 * the focus to its neighbours with the arrow keys
 */
public class CommandButton extends Button {
    //_______________________________________________________________________
    //                   Constructors

    /**
     * Creates the button with the label as its action command
     */
    public CommandButton(final String label) {
        // A Button uses its label as the action command unless another is set, so listeners can
        // match on the label.
        super(label);
        addKeyListener(new EnterKeyListener(this));
        addKeyListener(new ArrowKeyFocusListener());
    }
}
