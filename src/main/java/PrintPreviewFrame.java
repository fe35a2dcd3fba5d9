import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.ScrollPane;

/**
 * The print preview window
 */
public class PrintPreviewFrame extends Frame implements EventSink {
    //_______________________________________________________________________
    //                   Public data

    // The frame's icon image
    public Image icon = getIconImage();

    // Ancillary components - buttons, texts, borders
    public WrappingPanel buttonBar;
    public CommandButton closeButton;
    public CommandButton printButton;
    public CommandButton helpButton;
    public LabelPanel statusBar;
    public ScrollPane scrollPane;
    public DisplayPanel pageView;

    // The actual data document being printed
    public Document document;

    // The document controller
    public DocumentManager controller;

    // The actual help page showed when help button pressed
    public String helpPage;

    // The printing state and other print job data
    public PrintJob printJob;
    /**
     * True while printDocument runs.
     */
    public boolean printing;

    //_______________________________________________________________________
    //                   Message dialogs

    /**
     * Shows the message dialog.
     */
    public final void showMessageDialog(final String title, final String text) {
        // The dialog is modal, so setVisible returns only after it closes. The focus then goes
        // back into the frame.
        final HtmlMessageDialog dialog = new HtmlMessageDialog(this, title, true);
        dialog.setIconImage(getIconImage());
        dialog.showMessage(text);
        dialog.setVisible(true);
        requestFocus();
        transferFocus();
    }

    //_______________________________________________________________________
    //                   Methods

    /**
     * Handles the document events.
     */
    public final void dispatch(final Object event) {
        // Anything other than a CommandEvent, and any code not listed, is ignored.
        if (event instanceof CommandEvent) {
            final CommandEvent data = (CommandEvent) event;
            switch (data.code) {
                case 1:
                    // Document loading started
                    printButton.setEnabled(false);
                    break;
                case 2:
                    // Document loading completed
                    printButton.setEnabled(true);
                    statusBar.setWestText("");
                    statusBar.setInnerCenterText("Document: done");
                    statusBar.setOuterCenterText("");
                    break;
                case 8:
                    // Document ready
                    final Object source = data.getSource();
                    // The ready document may come from a loader, a request or the document itself.
                    // Any other source leaves doc null for the controller to judge.
                    Document doc = null;
                    if (source instanceof DocumentLoader)
                        doc = ((DocumentLoader) source).getRequest().getContent();
                    else if (source instanceof DocumentRequest)
                        doc = ((DocumentRequest) source).getContent();
                    else if (source instanceof Document)
                        doc = (Document) source;

                    // An accepted document is previewed. A rejected one falls through to the
                    // failure case below.
                    if (controller.setDocumentSource(doc)) {
                        showPreview(doc);
                        break;
                    }
                    // A rejected document is reported as a failed load
                case 9:
                    // Document loading failed
                    statusBar.setWestText("");
                    statusBar.setInnerCenterText("");
                    statusBar.setOuterCenterText("");

                    // The event text names the document in the error message.
                    final String message =
                            new StringBuffer
                                    ("<html><body bgcolor=white background=\"/com/ibm/jhelper/resource/images/leaves.gif\">")
                                    .append("<center>")
                                    .append("<img src=\"/com/ibm/jhelper/resource/images/Error.gif\">")
                                    .append("<br>")
                                    .append("Document")
                                    .append("<br>")
                                    .append(data.getText())
                                    .append("<br>")
                                    .append("couldn't be loaded.")
                                    .append("</center>")
                                    .append("</body></html>")
                                    .toString();
                    showMessageDialog("Error !", message);
                    break;
                case 7:
                    // Reset
                    initialize();
                    // The reset rebuilds the controller and the UI, then shows the previous
                    // document again if there was one.
                    if (document != null)
                        displayDocument(document);
                    break;
                case 6:
                    // Source title changed
                    statusBar.setOuterCenterText(data.getText());
                    break;
                case 4:
                    // Status message changed
                    statusBar.setInnerCenterText(data.getText());
                    break;
                case 5:
                    // Context help source changed
                    statusBar.setWestText(data.getText());
                    break;
            }
        }
    }

    private final void fitWindowToPage() {
        if (printJob != null) {
            // The window needs the page size plus the frame's borders, capped to the screen size.
            // The render state's first and third insets are then added to the width only.
            final int needx = printJob.getPageDimension().width + getInsets().left + getInsets().right;
            final int needy = printJob.getPageDimension().height + getInsets().top + getInsets().bottom;
            final int winx = Math.min(needx, getToolkit().getScreenSize().width);
            final int winy = Math.min(needy, getToolkit().getScreenSize().height);

            final int border = (pageView == null || pageView.getRenderState() == null) ?
                    0 :
                    pageView.getRenderState().getInsets()[0] +
                            pageView.getRenderState().getInsets()[2];

            setSize(winx + border, winy);
        }
    }

    private final PrintJob createPrintJob() {
        // getPrintJob returns null when the user cancels the print dialog, so callers must check
        // for that.
        return getToolkit().getPrintJob(this, "Print...", null);
    }

    /**
     * The whole document printed
     */
    public final void printDocument() {
        // Lock the preview window
        printing = true;

        // Check the print job
        if (printJob == null) printJob = createPrintJob();
        // No job means the print dialog was cancelled: the lock is released and nothing prints.
        if (printJob == null) { printing = false; return; }

        // Change cursor to wait and disable the scrolling pane
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        scrollPane.setEnabled(false);

        final Dimension d = printJob.getPageDimension();

        // calculate number of pages based on component height
        final int h = pageView.getSize().height;
        // The page count is the view height divided by the page height, rounded up: a view 2500
        // high on pages 1000 high prints 3 pages, the last one partly filled.
        final int pageCount =
                h / d.height + ((h % d.height) != 0 ? 1 : 0);

        try {
            // print every page
            for (int page = 0; page < pageCount; page++) {
                // generate a graphics with some translation in place, so that we print
                // particular area on each page
                final Graphics pg = printJob.getGraphics();
                ChipController.debugLog(new StringBuffer("Printing page #").append(page + 1).append("\n\twith graphics=").append(pg.toString()).append(" and printJob=").append(printJob.toString()).toString());

                // Each graphics from getGraphics is a new sheet. Shifting by -page*height moves
                // that page's band to the sheet's origin, for example y 2000 to 2999 for the third
                // page, and the clip limits it to one page.
                pg.setClip(0, 0, d.width, d.height);
                pg.translate(0, -page * d.height);

                // now ask components to render at this particular area
                pageView.paintAll(pg);

                // dispose this particular instance of graphics, by the spec
                // must be done by developer
                pg.dispose();

                ChipController.debugLog(new StringBuffer("Page #").append(page + 1).append(" finished").toString());
            }
        } catch(final Exception e) {
            ChipController.printError(e);
            showMessageDialog
                    ("Error !",
                    "<html><body bgcolor=white background=\"/com/ibm/jhelper/resource/images/leaves.gif\">" +
                            "<center><img src=\"/com/ibm/jhelper/resource/images/Error.gif\">" +
                            "<br>while printing document.</h1>" +
                            "</center></body></html>");

        } finally {
            // dispose this print job via finally clause
            printJob.end();
            // The job is ended even after an error, then cleared, so the next print asks for a new
            // job.
            printJob = null;
        }

        // Enable scrolling and reset the cursor
        scrollPane.setEnabled(true);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        printing = false;
        requestFocus();
        transferFocus();
    }

    //_______________________________________________________________________
    //                   All about resources

    /**
     * Shows the preview window.
     */
    public final void setVisible(final boolean visible) {
        // Adjust the position/size
        if (visible) setLocation(0, 0);

        // Handle the visibility on the parent
        super.setVisible(visible);
    }

    /**
     * Shows help in a new help browser window.
     */
    public final void showHelp() {
        // Make sure the help file is available
        if (helpPage != null) {
            // Each call opens a new help window.
            final HelpViewerFrame viewer = new HelpViewerFrame();
            viewer.setVisible(true);
            viewer.loadUrl(helpPage, false);
        }
    }

    /**
     * Sets the help pages which will be shown when help button pressed.
     */
    public final void setHelpPage(final String page) {
        helpPage = page;
    }

    /**
     * Shows the preview of given document
     */
    public final void showPreview(final Document doc) {
        // A null document is ignored.
        if (doc != null) {
            displayDocument(doc);
            final String title = doc.getTitle();
            setTitle(title +
                    (title.length() > 0 ? " - " : "") +
                    "Print preview");

            // Update the status line
            if (title != null) statusBar.setOuterCenterText("");
        }
    }

    /**
     * Starts fetching the content by URL
     */
    public final void fetchDocument(final String url) {
        // Set the status texts
        statusBar.setWestText("");
        statusBar.setInnerCenterText(new StringBuffer("Fetching ").append(url).append("...").toString());
        statusBar.setOuterCenterText("");

        // Ask the controller to load the document
        controller.loadDocument(url, false);
    }

    /**
     * Displays the given document
     */
    public final void displayDocument(final Document doc) {
        // Set status line
        final String title = doc.getTitle();
        statusBar.setInnerCenterText("Loading " + title + "...");

        // Release the old page layout and reset the data
        if (pageView != null && pageView.getRenderState() != null)
            pageView.getRenderState().stopRendering();
        // The old page stops rendering before it is replaced.
        document = doc;

        // Replace old document panel by the new one
        if (pageView != null) scrollPane.remove(pageView);
        pageView = new DisplayPanel(document, controller);
        pageView.setEnabled(false);
        scrollPane.setBackground(pageView.getBackground());
        scrollPane.add(pageView);
        // Requires a print job. The view takes the job's page size, so the preview matches a
        // printed page.
        pageView.setFixedSize(printJob.getPageDimension());

        // Set window title
        setTitle(title +
                (title.length() > 0 ? " - " : "") +
                "Print preview");

        // Laye out the newly created document view panel
        pageView.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        pageView.doLayout();
    }

    /**
     * Preview for printing page
     */
    public final void startPreview(final Document doc) {
        // create print job on first print demand
        if (printJob == null) printJob = createPrintJob();
        // The job is created only on first demand. If the print dialog is cancelled, this returns
        // without showing anything.
        if (printJob == null) return;

        fitWindowToPage();

        // A document with a base URL is fetched again through the controller; any other document
        // is shown directly.
        if (doc.getBaseUrl() == null)
            displayDocument(doc);
        else
            fetchDocument(doc.getBaseUrl().toExternalForm());
    }

    //_______________________________________________________________________
    //                   Constructor helpers

    /**
     * Builds the UI controls on the frame, using the current state
     */
    public final void buildUI() {
        // Clear all components
        removeAll();
        // Because of removeAll, buildUI can run again on a reset without duplicating components.
        setFont(new Font("Helvetica", Font.PLAIN, 11));
        setForeground(HelpViewerFrame.preferences.colorSettings.foregroundColor);
        setBackground(HelpViewerFrame.preferences.colorSettings.backgroundColor);

        // Build the new UI
        scrollPane = new ScrollPane();
        scrollPane.setSize(getSize());
        // Scrolling moves 16 pixels per arrow click.
        scrollPane.getVAdjustable().setUnitIncrement(16);
        scrollPane.getHAdjustable().setUnitIncrement(16);
        add("Center", scrollPane);

        // Append the buttonbar
        buttonBar = new WrappingPanel();
        buttonBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonBar.setBackground(HelpViewerFrame.preferences.colorSettings.toolbarColor);

        // Close button
        closeButton = new CommandButton("Close");
        closeButton.addMouseListener(new TipWindow(closeButton, "Cancel print job"));
        closeButton.addActionListener(new CloseActionListener(this));
        buttonBar.add(closeButton);

        printButton = new CommandButton("Print");
        printButton.addMouseListener(new TipWindow(printButton, "Print document"));
        printButton.addActionListener(new PreviewPrintListener(this));
        // Print stays disabled until the document finishes loading (event code 2).
        printButton.setEnabled(false);
        buttonBar.add(printButton);

        helpButton = new CommandButton("Help");
        helpButton.addMouseListener(new TipWindow(helpButton, "Get help on printing documents"));
        helpButton.addActionListener(new PreviewHelpListener(this));
        buttonBar.add(helpButton);
        add("North", buttonBar);

        // Create the status bar
        statusBar = new LabelPanel();
        statusBar.setBackground(HelpViewerFrame.preferences.colorSettings.toolbarColor);
        statusBar.setForeground(Color.black);
        add("South", statusBar);

        // Refresh the UI and state
        invalidate();
        printing = false;
        requestFocus();
        transferFocus();
    }

    /**
     * Initializes the document controller and the UI.
     */
    public final void initialize() {
        // Document controller initializations
        controller = new DocumentManager(this);

        // UI initializations
        buildUI();
        // Runs after the old controller and UI have been dropped, as on a reset.
        System.gc();
        doLayout();
    }

    //_______________________________________________________________________
    //                   Constructors

    /**
     * Creates the print preview
     */
    public PrintPreviewFrame(final PrintJob printJob) {
        // Structural initializations
        setLayout(new BorderLayout());
        // The frame starts at screen size. fitWindowToPage then shrinks it to the page once a job
        // exists.
        setSize(getToolkit().getScreenSize());
        setResizable(false);

        // Initialize helpers
        initialize();

        // UI initializations
        this.printJob = printJob;
        // A null job passed in is replaced by asking the user. If that is cancelled too, printJob
        // stays null and the window keeps the screen size.
        if (this.printJob == null) this.printJob = createPrintJob();
        fitWindowToPage();

        // Default close function, close button (set in buildUI)
        addWindowListener(new PrintPreviewCloser(this));

        // Set the proper help page
        setHelpPage("/com/ibm/jhelper/resource/help/help.html#Printing");

        // Lay out the frame's structural changes
        doLayout();
    }
}
