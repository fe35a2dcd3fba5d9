/*
 * Drives the help viewer end to end through real AWT windows. Before each test it writes temporary
 * HTML pages, opens a HelpViewerFrame on one and waits until that topic is laid out. It then acts
 * as a user would, dispatching button, menu, mouse, list and key events. Layout runs on its own
 * thread and dialogs are modal, so helpers poll with waitFor and route actions through the event
 * queue with now or later. Static state that all viewers share is reset after each test so one
 * test's settings cannot leak into the next, and printing goes to an in-memory job whose pages are
 * images.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Label;
import java.awt.Graphics;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The help viewer's jobs, run through HelpState and HelpViewerFrame as the program opens them. */
public class HelpViewerTest {
    /**
     * Absolute class-path folder of the bundled help pages; paths with a leading slash resolve
     * against the class path, as HtmlEngineTest checks.
     */
    static final String HELP = "/com/ibm/jhelper/resource/help/";
    /**
     * A new temporary folder for each test, holding the pages written by page.
     */
    File dir;
    /**
     * The viewer that text, count and find search; tests reassign it to switch which open window
     * they inspect.
     */
    HelpViewerFrame frame;

    @Before
    public void pages() throws Exception {
        // Runs before each test, so every test starts with the same three linked pages.
        dir = Files.createTempDirectory("help").toFile();
        // Page A holds one of each element the tests look for: heading, bold, italic, red text,
        // entities, both list kinds, a link, an in-page jump, an image with a map (rectangle 0,0
        // to 23,47 goes to B, circle at 36,24 with radius 10 goes to C), a half-width rule and
        // preformatted text. The forty filler paragraphs push the "end" anchor below the first
        // screen, so the jump must scroll.
        page("a.html", "<html><head><title>Page A</title></head><body>\n<h1>Heading one</h1>\n"
                + "<p>Text with <b>bold</b>, <i>italic</i>, <font color=red>red</font> &amp; &lt;tag&gt; &copy;.\n"
                + "<ul><li>one<li>two</ul>\n<ol><li>first<li>second<li>third</ol>\n"
                + "<p>A <a href=\"b.html\">link to B</a> and a <a href=\"#end\">jump</a>.\n"
                + "<img src=\"/com/ibm/jhelper/resource/images/JHelper.gif\" usemap=\"#m\" border=0>\n"
                + "<map name=\"m\"><area shape=rect coords=\"0,0,23,47\" href=\"b.html\">"
                + "<area shape=circle coords=\"36,24,10\" href=\"c.html\"></map>\n"
                + "<hr width=50%>\n<pre>pre  text</pre>\n" + "<p>filler\n".repeat(40)
                + "<h3><a name=\"end\">The end</a></h3></body></html>");
        // B links back to A, giving the link and Back tests a second page.
        page("b.html", "<html><head><title>Page B</title></head><body>B <a href=\"a.html\">to A</a></body></html>");
        page("c.html", "<html><head><title>Page C</title></head><body>C</body></html>");
    }

    @After
    public void close() throws Exception {
        // Only viewer and preview frames carry a layout to wait for; any other window yields null
        // and skips the wait.
        for (Window w : Window.getWindows()) {   // a layout that still runs is let finish: stopping it may freeze AWT
            DisplayPanel view = w instanceof HelpViewerFrame ? ((HelpViewerFrame) w).topicView
                    : w instanceof PrintPreviewFrame ? ((PrintPreviewFrame) w).pageView : null;
            // Waits at most 100 times 50 ms, about 5 seconds, per window, then disposes it anyway.
            for (int i = 0; view != null && i < 100 && !view.getRenderState().isFinished(); i++)
                Thread.sleep(50);
        }
        // Disposing every window, tips and dialogs included, keeps the next test's
        // Window.getWindows scans from finding stale ones.
        for (Window w : Window.getWindows())
            w.dispose();
        // These statics are changed by HelpState.show, the preferences dialog, the proxy test and
        // the tip test; restoring them gives each test the defaults.
        HelpState.sharedFrame = null;
        HelpViewerFrame.preferences = new Preferences();
        ProxySettings.enabled = false;
        TipWindow.delayMillis = 3000;
    }

    void page(String name, String html) throws Exception {
        // ISO-8859-1 makes each character one byte, the same charset the tests use to decode
        // getSource.
        Files.write(new File(dir, name).toPath(), html.getBytes("ISO-8859-1"));
    }

    String url(String name) {
        // The file: URI of a page in dir, the exact string the history list shows for it.
        return new File(dir, name).toURI().toString();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 seconds, then asserts, so a condition that
        // never holds fails the test instead of hanging it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    // waits until the frame shows the titled topic, laid out
    static void shows(HelpViewerFrame f, String title) throws Exception {
        // The title can change before layout ends, so the condition also requires that the
        // finished layout belongs to the current topic and produced at least one component.
        BooleanSupplier shown = () -> title.equals(f.getTitle()) && f.topicView != null
                && f.topicView.getRenderState().getContext() == f.currentTopic
                && f.topicView.getRenderState().isFinished() && f.topicView.getComponentCount() > 0;
        waitFor(shown);
        // The pause and second check require the condition to still hold 300 ms later, so a layout
        // that starts again just after the first match is waited for as well.
        Thread.sleep(300);
        waitFor(shown);
    }

    HelpViewerFrame open(String url) throws Exception {
        // Each call makes a new frame and leaves the previous one open; the properties test relies
        // on this to have two viewers.
        frame = new HelpViewerFrame();
        frame.setVisible(true);
        frame.loadUrl(url, false);
        return frame;
    }

    static void press(Button b) {
        // Dispatches on the calling thread, so the button's action runs synchronously there unless
        // the call is wrapped in now or later.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    // the user's actions run on the event thread, as AWT delivers them; a modal box keeps it busy until closed
    static void later(Runnable action) {
        // Returns at once, so a modal box that the action opens does not block the test thread.
        EventQueue.invokeLater(action);
    }

    static void now(Runnable action) throws Exception {
        // Blocks until the action has run on the event thread; used only for actions that open no
        // modal box.
        EventQueue.invokeAndWait(action);
    }

    static void choose(MenuItem item) {
        // Queued with later because a menu action may open a modal dialog that would otherwise
        // block the test.
        later(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
    }

    static void mouse(Component c, int id) throws Exception {
        // A single-click event at 1,1 sent on the event thread, used to move the pointer onto or
        // off a button.
        now(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, 1, 1, 0, false)));
    }

    static void pick(Choice choice, String item) {
        // Selecting a Choice programmatically notifies no listener; the ItemEvent that follows
        // makes the dialog react as to a user's pick.
        choice.select(item);
        choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    static Button button(Container c, String label) {
        // Depth-first search through nested containers; returns the first button with that label,
        // or null. A subtree that matches is searched twice, once to test and once to return.
        for (Component child : c.getComponents()) {
            if (child instanceof Button && label.equals(((Button) child).getLabel()))
                return (Button) child;
            if (child instanceof Container && button((Container) child, label) != null)
                return button((Container) child, label);
        }
        return null;
    }

    static void click(Component c, int x, int y) {
        // An enter event precedes the click at the same point, as a real pointer would produce.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, x, y, 0, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
    }

    TextLink text(String s) {
        // Compares trimmed text because a laid-out word can carry surrounding spaces; throws
        // rather than returning null so a missing word fails with its text.
        for (Component c : frame.topicView.getComponents())
            if (c instanceof TextLink && ((TextLink) c).getText().trim().equals(s))
                return (TextLink) c;
        throw new AssertionError("no text " + s);
    }

    int count(Class<?> type) {
        int n = 0;
        // Counts direct children of the topic view only, which is where laid-out elements are
        // placed.
        for (Component c : frame.topicView.getComponents())
            if (type.isInstance(c))
                n++;
        return n;
    }

    Window showing(Class<?> type) throws Exception {
        // Waits until some window of the type is showing, then returns the first one found; null
        // only if it closed between the two scans.
        waitFor(() -> { for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return true; return false; });
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return w;
        return null;
    }

    @Test
    public void helpMenuOpensContentsIndexAndViewerHelp() throws Exception {
        HelpState help = new HelpState();
        // Points the help state at the bundled pages before show opens the shared frame on them.
        help.setContentsTopicUrl(HELP + "contents.html");
        help.indexTopic = HELP + "index.html";
        help.setHelpTopic(HELP + "contents.html");
        // show creates the shared frame, which is read back from the static field.
        now(help::show); // as the Help menu's action runs it
        frame = HelpState.sharedFrame;
        shows(frame, "SimHC12 help - Contents");
        // The toolbar's index and help buttons each load their own bundled page into the same
        // frame.
        press(frame.indexButton);
        shows(frame, "SimHC12 help - Index");
        press(frame.helpButton);
        shows(frame, "Help on the help viewer");
        // The viewer's own help page must contain the "Printing" anchor that the print preview's
        // help button jumps to.
        assertNotNull(frame.topicView.findAnchor("Printing"));
    }

    @Test
    public void pageShowsItsElementsAndIsLaidOutAgainOnResize() throws Exception {
        shows(open(url("a.html")), "Page A");
        Font h1 = text("Heading one").getFont();
        // 24 is the size the viewer gives an h1 heading, in bold.
        assertTrue(h1.isBold() && h1.getSize() == 24);
        assertTrue(text("bold").getFont().isBold());
        assertTrue(text("italic").getFont().isItalic());
        assertEquals(Color.red, text("red").getForeground());
        assertTrue(text("link to B").hasLink());
        // Preformatted text takes the fixed font from the shared preferences.
        assertEquals(HelpViewerFrame.preferences.fontSettings.fixedFont.getName(), text("pre  text").getFont().getName());
        assertTrue(new String(frame.currentTopic.getSource(), "ISO-8859-1").contains(" & <tag> \u00a9."));
        // One bullet per item of the two-item unordered list.
        assertEquals(2, count(BulletIcon.class));
        // Ordered list numbers are laid out as text items such as "1." and "3.".
        text("1.");
        text("3.");
        // Only the image becomes a LinkComponent, because of its usemap; the links in text stay
        // TextLinks.
        assertEquals(1, count(LinkComponent.class));
        assertEquals(48, find(LinkComponent.class).getWidth());
        // The rule is 50% wide, so after a wider resize it must grow, proving a new layout ran;
        // the numbers are then checked again in that layout.
        int rule = find(HorizontalRule.class).getWidth();

        frame.setSize(900, 500);
        waitFor(() -> frame.topicView.getRenderState().isFinished() && find(HorizontalRule.class) != null
                && find(HorizontalRule.class).getWidth() > rule);
        text("1.");
        text("3.");
    }

    Component find(Class<?> type) {
        for (Component c : frame.topicView.getComponents())
            if (type.isInstance(c))
                return c;
        return null;
    }

    @Test
    public void openFromUrlLinkAnchorAndBack() throws Exception {
        shows(open(url("c.html")), "Page C");
        // openFromUrl waits in a modal input dialog, so it runs on its own thread while the test
        // fills the dialog in.
        new Thread(() -> frame.openFromUrl()).start();
        InputDialog input = (InputDialog) showing(InputDialog.class);
        input.textField.setText(url("a.html"));
        // The first button in the dialog's second child submits the typed address, which loads
        // page A.
        press((Button) ((java.awt.Container) input.getComponent(1)).getComponent(0));
        shows(frame, "Page A");

        // The jump link targets the "end" anchor in the same page, so success shows only as a
        // scroll offset.
        click(text("jump"), 1, 1);
        waitFor(() -> frame.scrollPane.getScrollPosition().y > 0);

        click(text("link to B"), 1, 1);
        shows(frame, "Page B");
        // Back returns to the page before the link was followed.
        press(frame.backButton);
        shows(frame, "Page A");
    }

    @Test
    public void historyLoadsThePickedPageAndReloadReadsTheFileAgain() throws Exception {
        shows(open(url("b.html")), "Page B");
        // A second load gives the history two entries, B then C.
        frame.loadUrl(url("c.html"), true);
        shows(frame, "Page C");
        // The history button opens a modal list dialog, so it is pressed on its own thread.
        new Thread(() -> press(frame.historyButton)).start();
        List list = ((ListDialog) showing(ListDialog.class)).itemList;
        // The newest page is the last entry of the list.
        assertEquals(url("c.html"), list.getItem(list.getItemCount() - 1));
        list.select(0);
        // An action event on the list, as a double-click gives, loads the entry picked, here page
        // B.
        list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, list.getItem(0)));
        shows(frame, "Page B");

        // Each pass rewrites b.html with a new title, so the expected title only appears if reload
        // reads the file again.
        for (String title : new String[] { "Page B2", "Page B3" }) {
            page("b.html", "<html><head><title>" + title + "</title></head><body>B</body></html>");
            press(frame.reloadButton);
            shows(frame, title);
        }
    }

    @Test
    public void documentThatCannotBeLoadedShowsTheErrorMessage() throws Exception {
        shows(open(url("c.html")), "Page C");
        // A load that fails shows a message box instead of replacing the current page.
        frame.loadUrl(url("missing.html"), true);
        HtmlMessageDialog box = (HtmlMessageDialog) showing(HtmlMessageDialog.class);
        // The box's text is read from the source of the document it displays.
        String text = new String(box.messageView.getRenderState().getContext().getSource());
        assertTrue(text.contains("missing.html") && text.contains("couldn't be loaded"));
        // The first button in the box's second child closes it.
        press((Button) ((java.awt.Container) box.getComponent(1)).getComponent(0));
        waitFor(() -> !box.isShowing());
        assertEquals("Page C", frame.getTitle());
    }

    @Test
    public void clickInAnImageMapAreaLoadsItsHref() throws Exception {
        shows(open(url("a.html")), "Page A");
        // 36,24 is the circle's centre, so C loads; 5,5 lies inside the rectangle 0,0 to 23,47, so
        // B loads.
        click(find(LinkComponent.class), 36, 24);
        shows(frame, "Page C");
        press(frame.backButton);
        shows(frame, "Page A");
        click(find(LinkComponent.class), 5, 5);
        shows(frame, "Page B");
    }

    @Test
    public void httpPagesLoadThroughTheProxyOfThePreferences() throws Exception {
        ServerSocket proxy = new ServerSocket(0);
        StringBuffer requests = new StringBuffer();
        // A minimal HTTP responder: records each request line, skips headers up to the blank line
        // and answers every request with the same "Proxied" page.
        Thread server = new Thread(() -> {
            while (!proxy.isClosed()) {
                try (Socket s = proxy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    requests.append(in.readLine()).append('\n');
                    while (in.readLine().length() > 0) { }
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n"
                            + "<html><head><title>Proxied</title></head><body>P</body></html>").getBytes());
                } catch (Exception e) { }
            }
        });
        // As a daemon thread, the accept loop cannot keep the JVM alive after the tests.
        server.setDaemon(true);
        server.start();
        shows(open(url("c.html")), "Page C");
        HelpViewerFrame.preferences.proxySettings.useProxy = true;
        HelpViewerFrame.preferences.proxySettings.proxyHost = "127.0.0.1";
        HelpViewerFrame.preferences.proxySettings.proxyPort = proxy.getLocalPort();
        // Nothing listens on localhost port 1, so the page can arrive only through the proxy set
        // just above.
        frame.loadUrl("http://localhost:1/page.html", true);
        shows(frame, "Proxied");
        // The request line carries the whole URL, the form a client sends to a proxy.
        assertTrue(requests.toString().startsWith("GET http://localhost:1/page.html "));
        proxy.close();
    }

    /** A printer for the tests: each page that the job hands out is an image. */
    static class ImagePrintJob extends PrintJob {
        /**
         * One image is added per getGraphics call, so the list size counts the printed pages.
         */
        final ArrayList<BufferedImage> pages = new ArrayList<>();
        /**
         * Set by end, so tests can check that the job was closed.
         */
        boolean ended;

        public Graphics getGraphics() {
            // Each page starts all white, so any dark pixel on it was drawn by printing.
            BufferedImage page = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
            pages.add(page);
            Graphics g = page.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 300, 400);
            return g;
        }

        public Dimension getPageDimension() {
            return new Dimension(300, 400);
        }

        public int getPageResolution() {
            // At 72 dots per inch one printer point is one pixel of the page images.
            return 72;
        }

        public boolean lastPageFirst() {
            return false;
        }

        public void end() {
            ended = true;
        }
    }

    // the preview as HelpViewerFrame.printTopic opens it, with the job that the print dialog gives
    PrintPreviewFrame preview(ImagePrintJob job) throws Exception {
        // The array carries the frame out of the lambda, which builds and starts the preview on
        // the event thread, as the viewer's print command would.
        PrintPreviewFrame[] preview = new PrintPreviewFrame[1];
        now(() -> {
            preview[0] = new PrintPreviewFrame(job);
            preview[0].setVisible(true);
            preview[0].startPreview(frame.currentTopic);
        });
        return preview[0];
    }

    @Test
    public void printPreviewLaysTheTopicOutAtPageWidthAndPrintsItsPages() throws Exception {
        shows(open(url("a.html")), "Page A");
        ImagePrintJob job = new ImagePrintJob();
        PrintPreviewFrame preview = preview(job);
        // The print button is enabled, the layout finished and the title set only once the preview
        // is ready.
        waitFor(() -> preview.printButton.isEnabled() && preview.pageView.getRenderState().isFinished()
                && preview.getTitle().equals("Page A - Print preview"));
        // The preview lays the topic out at the job's 300-pixel page width.
        assertEquals(300, preview.pageView.getWidth());
        now(() -> press(preview.printButton));
        // Pages of 400 pixels, rounded up: a layout 900 high gives (900 + 399) / 400 = 3 pages.
        assertEquals((preview.pageView.getHeight() + 399) / 400, job.pages.size());
        assertTrue(job.pages.size() > 1 && job.ended);
        int ink = 0;
        // Counts first-page pixels whose blue channel is below 128; on the white page any such
        // pixel is ink.
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 300; x++)
                if ((job.pages.get(0).getRGB(x, y) & 0xff) < 128)
                    ink++;
        assertTrue(ink > 0);
    }

    @Test
    public void printPreviewHelpShowsPrintingAndCloseEndsTheJob() throws Exception {
        shows(open(url("b.html")), "Page B");
        ImagePrintJob job = new ImagePrintJob();
        PrintPreviewFrame preview = preview(job);
        now(() -> press(preview.helpButton));
        // The help button opens a new viewer, the last in the windows list.
        HelpViewerFrame help = (HelpViewerFrame) HelpViewerFrame.windows.lastElement();
        shows(help, "Help on the help viewer");
        // That viewer is scrolled down to the printing section of the help page.
        waitFor(() -> help.scrollPane.getScrollPosition().y > 0);
        now(() -> press(preview.closeButton));
        // Closing without printing ends the job with no page drawn.
        assertTrue(job.ended && job.pages.isEmpty() && !preview.isShowing());
    }

    @Test
    public void afterACancelledPrintDialogThePreviewStillCloses() throws Exception {
        shows(open(url("b.html")), "Page B");
        PrintPreviewFrame preview = preview(new ImagePrintJob());
        waitFor(() -> preview.printButton.isEnabled() && preview.pageView.getRenderState().isFinished());
        // The first print succeeds; the second, queued below, opens a print dialog that is modal.
        now(() -> press(preview.printButton));
        boolean[] asked = new boolean[1];
        later(() -> { press(preview.printButton); asked[0] = true; });   // a new print dialog, cancelled
        // Closes each shown dialog with a close-box event until the queued action returns; the
        // sleep sits in the update part of the loop.
        for (int i = 0; i < 200 && !asked[0]; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof java.awt.Dialog && w.isShowing())
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        waitFor(() -> asked[0]);
        // The preview must still close after the cancelled dialog.
        now(() -> press(preview.closeButton));
        assertFalse(preview.isShowing());
    }

    @Test
    public void propertiesOkAppliesTheSettingsToEveryViewerAndCancelLeavesThem() throws Exception {
        shows(open(url("a.html")), "Page A");
        HelpViewerFrame first = frame;
        shows(open(url("b.html")), "Page B");
        // The properties item opens a modal dialog, so it is chosen through later.
        choose(first.propertiesItem);
        PreferencesDialog dialog = (PreferencesDialog) showing(PreferencesDialog.class);
        // The dialog opens with the default fonts of new preferences.
        assertEquals("Serif", dialog.displayPanel.defaultFontChoice.getSelectedItem());
        assertEquals("Monospaced", dialog.displayPanel.fixedFontChoice.getSelectedItem());
        now(() -> {
            // Palette button 10 sets the toolbar colour that the wait below expects to be red.
            press(dialog.displayPanel.toolbarPalette.buttons[10]);
            pick(dialog.displayPanel.defaultFontChoice, "Monospaced");
            pick(dialog.displayPanel.fixedFontChoice, "SansSerif");
            press(button(dialog, "OK"));
        });
        // OK must reach both viewers, not only the one whose menu opened the dialog.
        waitFor(() -> first.toolBar.getBackground() == Color.red && frame.toolBar.getBackground() == Color.red);
        shows(frame, "Page B");
        assertEquals("Monospaced", text("B").getFont().getName());
        // Switches the helpers to the first viewer to check its relaid page.
        frame = first;
        shows(frame, "Page A");
        assertEquals("Monospaced", text("Heading one").getFont().getName());
        assertEquals("SansSerif", text("pre  text").getFont().getName());

        choose(first.propertiesItem);
        PreferencesDialog again = (PreferencesDialog) showing(PreferencesDialog.class);
        now(() -> {
            // A colour picked before Cancel must not reach the shared preferences.
            press(again.displayPanel.toolbarPalette.buttons[1]);
            press(button(again, "Cancel"));
        });
        assertFalse(again.isShowing());
        assertEquals(Color.red, HelpViewerFrame.preferences.colorSettings.toolbarColor);
    }

    @Test
    public void aCategoryAddedToAPreferencesPageShowsTheFirstCategory() throws Exception {
        // Adding categories must show and select the first one added, not the last.
        CategoryPanel panel = new CategoryPanel();
        Label first = new Label("first");
        panel.addCategory("First", first);
        panel.addCategory("Second", new Label("second"));
        assertSame(panel.contentHolder, first.getParent());
        assertEquals("First", panel.categoryList.getSelectedItem());
    }

    // runs an action that shows an error or message box: returns the box's text once its OK closed it;
    // an action that checks a value must have found it bad
    String error(Callable<Object> action) throws Exception {
        // The action runs on its own thread, so the test thread can find and close the modal box
        // that the action waits on.
        FutureTask<Object> task = new FutureTask<>(action);
        new Thread(task).start();
        HtmlMessageDialog box = (HtmlMessageDialog) showing(HtmlMessageDialog.class);
        // Whitespace is collapsed so the message compares as one line.
        String text = new String(box.messageView.getRenderState().getContext().getSource()).replaceAll("\\s+", " ");
        now(() -> press(button(box, "OK")));
        // A validating action must not have reported success: it returns false, or null for plain
        // actions.
        assertNotEquals(Boolean.TRUE, task.get());
        return text.trim();
    }

    @Test
    public void badPreferenceValuesShowTheirErrorAndSizesStayInTheirBounds() throws Exception {
        shows(open(url("c.html")), "Page C");
        Preferences before = HelpViewerFrame.preferences;
        choose(frame.propertiesItem);
        PreferencesDialog dialog = (PreferencesDialog) showing(PreferencesDialog.class);
        dialog.generalPanel.cacheSizeField.setText("big");
        // OK with an unreadable cache size shows the error and keeps the previous preferences
        // object.
        assertEquals("Error !Illegal cache size", error(() -> { later(() -> press(button(dialog, "OK"))); return null; }));
        waitFor(() -> !dialog.isShowing());
        assertSame(before, HelpViewerFrame.preferences);

        CacheSettingsPanel general = new CacheSettingsPanel();
        general.cacheSizeField.setText("10");
        general.historySizeField.setText("1 0");
        // "1 0" is not a number, so validation fails with the history-size message.
        assertEquals("Error !Illegal history size", error(() -> general.validateSizes()));
        // Both 0 and 1000 come back as 1 from the getters, whatever is typed.
        for (String size : new String[] { "0", "1000" }) {
            general.cacheSizeField.setText(size);
            general.historySizeField.setText(size);
            assertEquals(1, general.getCacheSize());
            assertEquals(1, general.getHistorySize());
        }

        ProxyPanel proxy = new ProxyPanel();
        proxy.setSettings(new ProxyPreferences());
        proxy.useProxyCheckbox.setState(true);
        proxy.proxyHostField.setText("127.0.0.1");
        proxy.proxyPortField.setText("80x");
        // "80x" fails with the port message; the trailing space below is accepted.
        assertEquals("Error !Invalid port number", error(() -> proxy.validateInput()));
        ServerSocket server = new ServerSocket(0);
        proxy.proxyPortField.setText(server.getLocalPort() + " ");
        assertTrue(proxy.validateInput());
        assertEquals(server.getLocalPort(), proxy.getSettings().proxyPort);
        server.close();
        // Once the server closes, the same settings no longer pass, and the message starts with
        // "Error !Ensure that".
        assertTrue(error(() -> proxy.validateInput()).startsWith("Error !Ensure that"));
    }

    @Test
    public void aboutAndSystemInformationShowTheirMessages() throws Exception {
        shows(open(url("c.html")), "Page C");
        // Both items show their text in a message box closed through error.
        assertTrue(error(() -> { choose(frame.aboutItem); return null; }).contains("Version 1.1.9"));
        assertTrue(error(() -> { choose(frame.systemInfoItem); return null; })
                .contains("Java version: " + System.getProperty("java.version")));
    }

    @Test
    public void newWindowRefreshExitAndTheCloseBox() throws Exception {
        shows(open(url("c.html")), "Page C");
        Dimension screen = frame.getToolkit().getScreenSize();
        // A new viewer opens 640 by 450 centred on the screen.
        assertEquals(new Point((screen.width - 640) / 2, (screen.height - 450) / 2), frame.getLocation());
        choose(frame.newWindowItem);
        // windows lists every open viewer; the new-window item adds a second one with no document.
        waitFor(() -> HelpViewerFrame.windows.size() == 2);
        HelpViewerFrame second = (HelpViewerFrame) HelpViewerFrame.windows.lastElement();
        waitFor(() -> second.isShowing());
        assertEquals("No document - JHelper", second.getTitle());
        // Refresh validates the window again, so an invalidated frame becomes valid.
        frame.invalidate();
        choose(frame.refreshItem);
        waitFor(() -> frame.isValid());
        // Exit hides this viewer; the second one is closed through its close box.
        choose(frame.exitItem);
        waitFor(() -> !frame.isShowing());
        now(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
        assertFalse(second.isShowing());
    }

    @Test
    public void arrowKeysMoveTheFocusAlongTheToolbar() throws Exception {
        shows(open(url("c.html")), "Page C");
        now(() -> frame.printButton.requestFocus());
        waitFor(() -> frame.printButton.isFocusOwner());
        // Left arrow moves the focus from the print button to the history button, right arrow
        // moves it back.
        key(frame.printButton, KeyEvent.VK_LEFT);
        waitFor(() -> frame.historyButton.isFocusOwner());
        key(frame.historyButton, KeyEvent.VK_RIGHT);
        waitFor(() -> frame.printButton.isFocusOwner());
    }

    static void key(Component c, int code) throws Exception {   // as AWT sends an arrow key: pressed, never typed
        now(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    public void toolbarTipShowsOverItsButtonAndHidesOnExitOrAfterItsDelay() throws Exception {
        shows(open(url("c.html")), "Page C");
        Button print = frame.printButton;
        TipWindow tip = null;
        // The tip is one of the print button's mouse listeners.
        for (Object l : print.getMouseListeners())
            if (l instanceof TipWindow)
                tip = (TipWindow) l;
        assertEquals("Print current topic", tip.label.getText());
        mouse(print, MouseEvent.MOUSE_ENTERED);
        // Entering shows the tip at once and leaving hides it.
        assertTrue(tip.isShowing());
        mouse(print, MouseEvent.MOUSE_EXITED);
        assertFalse(tip.isShowing());
        // With a 200 ms delay the tip hides on its own while the pointer stays on the button.
        TipWindow.delayMillis = 200;
        mouse(print, MouseEvent.MOUSE_ENTERED);
        TipWindow shown = tip;
        waitFor(() -> !shown.isShowing());
        mouse(print, MouseEvent.MOUSE_ENTERED);                 // shown again: hides again by itself
        assertTrue(tip.isShowing());
        waitFor(() -> !shown.isShowing());
    }
}
