import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;

/**
 * Edits a Preferences object on three pages: General, Display and Connection. After closing,
 * getSettings returns the edited object, or null if Cancel or rejected input closed the dialog.
 */
public class PreferencesDialog extends Dialog {
    //__________________________________________________
    //                    Public data

    public Preferences settings;

    // The major subdialogs
    public CacheSettingsPanel generalPanel;
    public PreferencesPanel displayPanel;
    public ProxyPanel connectionPanel;

    //__________________________________________________
    //                      Methods

    /**
     * Returns the preferences for this dialog
     */
    public final Preferences getSettings() {
        return settings;
    }

    /**
     * Sets the initial preferences for this dialog
     */
    public final void setSettings(final Preferences source) {
        // Stores the reference, not a copy. OK writes the edited values back into this same
        // object.
        settings = source;

        // Cache panel setups
        generalPanel.setCacheSize(source.cacheSize);
        generalPanel.setHistorySize(source.historySize);
        generalPanel.setRenderingSpeed(source.priority);

        // Display panel
        displayPanel.setColorSettings(source.colorSettings);
        displayPanel.setFontSettings(source.fontSettings);
        displayPanel.setUnderlineAnchors(source.underlining);
        displayPanel.setBackgroundImages(source.backgroundImages);

        // Connection panel
        connectionPanel.setSettings(source.proxySettings);
    }

    /**
     * Shows the dialog on the top of the parent container.
     */
    public final void setVisible(final boolean visible) {
        // Adjust the position/size
        if (visible) {
            final Rectangle parentFrame = getParent().getBounds();
            final Rectangle myFrame = getBounds();
            // Centers the dialog on the parent: a parent at x 100 and 800 wide, with this dialog
            // 420 wide, gives x 290.
            setLocation(parentFrame.x + (parentFrame.width - myFrame.width) / 2,
                    parentFrame.y + (parentFrame.height - myFrame.height) / 2);
        }

        // Handle the visibility on the parent
        super.setVisible(visible);
    }

    //__________________________________________________
    //                      Initialization

    /**
     * Creates the GUI components in the dialog
     */
    public final void addNotify() {
        // Notify the superclass which creates the peer.
        super.addNotify();

        // Setup the layout mgrs and default size
        setLayout(new BorderLayout(25, 25));
        // The insets are known only after super.addNotify has created the peer. The content area
        // gets 420 by 360 pixels inside them.
        setSize(getInsets().left + getInsets().right + 420,
                getInsets().top + getInsets().bottom + 360);
        setForeground(Color.black);
        setBackground(Color.lightGray);

        // Create a panel to hold the buttonBar
        final Container bottomPanel = new WrappingPanel();
        bottomPanel.setLayout(new BorderLayout());

        // Generate the category page
        final CategoryPanel mainPanel = new CategoryPanel();
        mainPanel.setCategoryTitle("Category:");
        mainPanel.setContentsTitle("Contents:");

        // Create the CacheSettingsPanel from first category and add it
        generalPanel = new CacheSettingsPanel();
        // Each addCategory selects the first entry again, so "General" is shown throughout. The
        // selectCategory call below sets it explicitly.
        mainPanel.addCategory("General", generalPanel);

        // Create the PreferencesPanel and add it to the category page
        displayPanel = new PreferencesPanel();
        mainPanel.addCategory("Display", displayPanel);

        // Create the ProxyPanel and add it to the category page
        connectionPanel = new ProxyPanel();
        mainPanel.addCategory("Connection", connectionPanel);

        // Show the "General" page
        mainPanel.selectCategory("General");
        add("Center", mainPanel);

        // Create the ok button and add it to the buttonBar
        final Button okButton = new CommandButton("OK");
        okButton.addActionListener(new OkListener(this));
        bottomPanel.add("West", okButton);

        // Create the cancel button and add it to the buttonBar
        final Button cancelButton = new CommandButton("Cancel");
        cancelButton.addActionListener(new CancelListener(this));
        bottomPanel.add("East", cancelButton);

        // Add the new panel as a child in dialog
        add("South", bottomPanel);

        // Reset the title and add the closing behavior
        setTitle("");
        // Lets the closer handle WINDOW_CLOSING, which both OK and Cancel dispatch.
        addWindowListener(new PreferencesDialogCloser(this));
    }

    //__________________________________________________
    //                      Constructors

    /**
     * Creates the preferences dialog for specified parent.
     */
    public PreferencesDialog(final Frame parent, final String title, final boolean synchronous) {
        this(parent, synchronous);

        // Sets the dialog title
        setTitle(title);
    }

    /**
     * Creates the preferences dialog for specified parent.
     */
    public PreferencesDialog(final Frame parent, final boolean synchronous) {
        super(parent, synchronous);
        // Builds the panels during construction, because setSettings uses them directly.
        addNotify();
    }
}
