/*
 * Key handler that turns Enter, carriage return, line feed or an action key typed on a command
 * button into an ACTION_PERFORMED event on that button. The button label becomes the action
 * command, so the button's action listeners react just as they would to a click.
 */
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * An ActionEvent producer for buttons
 */
public class EnterKeyListener extends KeyAdapter {
    //_______________________________________________________________________
    //                   Public data

    public CommandButton button;

    //_______________________________________________________________________
    //                   Methods

    public final void keyTyped(final KeyEvent e) {
        // Handle keystrokes
        if (e.isActionKey() ||
                e.getKeyCode() == KeyEvent.VK_ENTER ||
                e.getKeyChar() == '\r' ||
                e.getKeyChar() == '\n')
            button.dispatchEvent
                    (new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    //_______________________________________________________________________
    //                   Constructors

    /**
     * Creates an action event listener
     */
    public EnterKeyListener(final CommandButton button) {
        // The same button is both the event source and the target of the dispatched action event.
        this.button = button;
    }
}
