import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The help viewer's jobs, run through HelpState and HelpViewerFrame as the program opens them. */
public class HelpViewerTest {
    static final String HELP = "/com/ibm/jhelper/resource/help/";
    File dir;
    HelpViewerFrame frame;

    @Before
    public void pages() throws Exception {
        dir = Files.createTempDirectory("help").toFile();
        page("a.html", "<html><head><title>Page A</title></head><body>\n<h1>Heading one</h1>\n"
                + "<p>Text with <b>bold</b>, <i>italic</i>, <font color=red>red</font> &amp; &lt;tag&gt; &copy;.\n"
                + "<ul><li>one<li>two</ul>\n<ol><li>first<li>second<li>third</ol>\n"
                + "<p>A <a href=\"b.html\">link to B</a> and a <a href=\"#end\">jump</a>.\n"
                + "<img src=\"/com/ibm/jhelper/resource/images/JHelper.gif\" usemap=\"#m\" border=0>\n"
                + "<map name=\"m\"><area shape=rect coords=\"0,0,23,47\" href=\"b.html\">"
                + "<area shape=circle coords=\"36,24,10\" href=\"c.html\"></map>\n"
                + "<hr width=50%>\n<pre>pre  text</pre>\n" + "<p>filler\n".repeat(40)
                + "<h3><a name=\"end\">The end</a></h3></body></html>");
        page("b.html", "<html><head><title>Page B</title></head><body>B <a href=\"a.html\">to A</a></body></html>");
        page("c.html", "<html><head><title>Page C</title></head><body>C</body></html>");
    }

    @After
    public void close() {
        for (Window w : Window.getWindows())
            w.dispose();
        HelpState.sharedFrame = null;
        HelpViewerFrame.preferences = new Preferences();
        ProxySettings.enabled = false;
    }

    void page(String name, String html) throws Exception {
        Files.write(new File(dir, name).toPath(), html.getBytes("ISO-8859-1"));
    }

    String url(String name) {
        return new File(dir, name).toURI().toString();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    // waits until the frame shows the titled topic, laid out
    static void shows(HelpViewerFrame f, String title) throws Exception {
        BooleanSupplier shown = () -> title.equals(f.getTitle()) && f.topicView != null
                && f.topicView.getRenderState().getContext() == f.currentTopic
                && f.topicView.getRenderState().isFinished() && f.topicView.getComponentCount() > 0;
        waitFor(shown);
        Thread.sleep(300);
        waitFor(shown);
    }

    HelpViewerFrame open(String url) throws Exception {
        frame = new HelpViewerFrame();
        frame.setVisible(true);
        frame.loadUrl(url, false);
        return frame;
    }

    static void press(Button b) {
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    static void click(Component c, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, x, y, 0, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
    }

    TextLink text(String s) {
        for (Component c : frame.topicView.getComponents())
            if (c instanceof TextLink && ((TextLink) c).getText().trim().equals(s))
                return (TextLink) c;
        throw new AssertionError("no text " + s);
    }

    int count(Class<?> type) {
        int n = 0;
        for (Component c : frame.topicView.getComponents())
            if (type.isInstance(c))
                n++;
        return n;
    }

    Window showing(Class<?> type) throws Exception {
        waitFor(() -> { for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return true; return false; });
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return w;
        return null;
    }

    @Test
    public void helpMenuOpensContentsIndexAndViewerHelp() throws Exception {
        HelpState help = new HelpState();
        help.setContentsTopicUrl(HELP + "contents.html");
        help.indexTopic = HELP + "index.html";
        help.setHelpTopic(HELP + "contents.html");
        help.show();
        frame = HelpState.sharedFrame;
        shows(frame, "SimHC12 help - Contents");
        press(frame.indexButton);
        shows(frame, "SimHC12 help - Index");
        press(frame.helpButton);
        shows(frame, "Help on the help viewer");
        assertNotNull(frame.topicView.findAnchor("Printing"));
    }

    @Test
    public void pageShowsItsElementsAndIsLaidOutAgainOnResize() throws Exception {
        shows(open(url("a.html")), "Page A");
        Font h1 = text("Heading one").getFont();
        assertTrue(h1.isBold() && h1.getSize() == 24);
        assertTrue(text("bold").getFont().isBold());
        assertTrue(text("italic").getFont().isItalic());
        assertEquals(Color.red, text("red").getForeground());
        assertTrue(text("link to B").hasLink());
        assertEquals(HelpViewerFrame.preferences.fontSettings.fixedFont.getName(), text("pre  text").getFont().getName());
        assertTrue(new String(frame.currentTopic.getSource(), "ISO-8859-1").contains(" & <tag> \u00a9."));
        assertEquals(2, count(BulletIcon.class));
        text("1.");
        text("3.");
        assertEquals(1, count(LinkComponent.class));
        assertEquals(48, find(LinkComponent.class).getWidth());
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
        new Thread(() -> frame.openFromUrl()).start();
        InputDialog input = (InputDialog) showing(InputDialog.class);
        input.textField.setText(url("a.html"));
        press((Button) ((java.awt.Container) input.getComponent(1)).getComponent(0));
        shows(frame, "Page A");

        click(text("jump"), 1, 1);
        waitFor(() -> frame.scrollPane.getScrollPosition().y > 0);

        click(text("link to B"), 1, 1);
        shows(frame, "Page B");
        press(frame.backButton);
        shows(frame, "Page A");
    }

    @Test
    public void historyLoadsThePickedPageAndReloadReadsTheFileAgain() throws Exception {
        shows(open(url("b.html")), "Page B");
        frame.loadUrl(url("c.html"), true);
        shows(frame, "Page C");
        new Thread(() -> press(frame.historyButton)).start();
        List list = ((ListDialog) showing(ListDialog.class)).itemList;
        assertEquals(url("c.html"), list.getItem(list.getItemCount() - 1));
        list.select(0);
        list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, list.getItem(0)));
        shows(frame, "Page B");

        for (String title : new String[] { "Page B2", "Page B3" }) {
            page("b.html", "<html><head><title>" + title + "</title></head><body>B</body></html>");
            press(frame.reloadButton);
            shows(frame, title);
        }
    }

    @Test
    public void documentThatCannotBeLoadedShowsTheErrorMessage() throws Exception {
        shows(open(url("c.html")), "Page C");
        frame.loadUrl(url("missing.html"), true);
        MessageDialog2 box = (MessageDialog2) showing(MessageDialog2.class);
        String text = new String(box.messageView.getRenderState().getContext().getSource());
        assertTrue(text.contains("missing.html") && text.contains("couldn't be loaded"));
        press((Button) ((java.awt.Container) box.getComponent(1)).getComponent(0));
        waitFor(() -> !box.isShowing());
        assertEquals("Page C", frame.getTitle());
    }

    @Test
    public void clickInAnImageMapAreaLoadsItsHref() throws Exception {
        shows(open(url("a.html")), "Page A");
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
        server.setDaemon(true);
        server.start();
        shows(open(url("c.html")), "Page C");
        HelpViewerFrame.preferences.proxySettings.useProxy = true;
        HelpViewerFrame.preferences.proxySettings.proxyHost = "127.0.0.1";
        HelpViewerFrame.preferences.proxySettings.proxyPort = proxy.getLocalPort();
        frame.loadUrl("http://localhost:1/page.html", true);
        shows(frame, "Proxied");
        assertTrue(requests.toString().startsWith("GET http://localhost:1/page.html "));
        proxy.close();
    }
}
