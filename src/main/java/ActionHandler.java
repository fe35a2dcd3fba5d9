/*
 * Routes menu commands to the HelpViewerFrame given to the constructor by comparing the command
 * string with fixed labels. Each matching branch calls one method on that shared frame. A null
 * command, or one matching no label, does nothing.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
*  The HelpViewerFrame's ActionListener, which
*  dispatches all ActionEvents coming from its Menu.
*/
public class ActionHandler implements ActionListener {
    public HelpViewerFrame frame;

/**
*  Performs the action named by the event's action command.
*/
    public final void actionPerformed(ActionEvent e) {
        // If the menu items use their labels as commands, renaming a menu item changes the string
        // compared here and silently disables its branch.
        String action = e.getActionCommand();
        if (action != null) {
            if (action.equals("Exit/Hide")) {
                // Posting WINDOW_CLOSING instead of hiding directly lets the frame's registered
                // window listeners decide what closing does.
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
            else if (action.equals("From file...")) {
                frame.openFromFile();
            }
            else if (action.equals("From URL...")) {
                frame.openFromUrl();
            }
            else if (action.equals("Reload")) {
                frame.reloadCurrentTopic();
            }
            else if (action.equals("Print...") || action.equals("Print")) {
                frame.printTopic();
            }
            else if (action.equals("Properties...")) {
                frame.showProperties();
            }
            else if (action.equals("New window")) {
                // The new frame is independent: this handler's frame field still points at the old
                // one.
                new HelpViewerFrame().setVisible(true);
            }
            else if (action.equals("History...")) {
                frame.showHistory();
            }
            else if (action.equals("Refresh screen")) {
                frame.refreshScreen();
            }
            else if (action.equals("Contents")) {
                frame.showContents();
            }
            else if (action.equals("Index")) {
                frame.showIndex();
            }
            else if (action.equals("Back")) {
                frame.goBack();
            }
            else if (action.equals("Help") || action.equals("Help on help")) {
                frame.showHelpOnHelp();
            }
            else if (action.equals("About...")) {
                frame.showAbout();
            }
            else if (action.equals("System information...")) {
                frame.showSystemInformation();
            }
        }
    }

    public ActionHandler(HelpViewerFrame theFrame) {
        this.frame = theFrame;
    }
}
