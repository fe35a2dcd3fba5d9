/*
 * Checks the HTML engine under the help viewer directly, with no shown window: the static tag
 * table and the text style each tag's id selects, how Document repairs nesting and decodes
 * attributes and entities, how DocumentManager resolves URLs and bounds its document and image
 * caches, and how the formatter applies and undoes margin and text styles. The cache test shrinks
 * the shared preferences and fills the static image cache, so both are reset after each test.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Test;

/** The rules the help viewer's jobs rest on: tag table and nesting, attributes, URLs, cache bounds. */
public class HtmlEngineTest {
    /**
     * Tags that must each have a TextStyle in the handler table; the first test checks that all of
     * them are distinct objects.
     */
    static final String[] STYLED = { "a", "br", "p", "center", "h1", "h2", "h3", "h4", "h5", "h6", "title", "head",
            "address", "b", "body", "cite", "var", "code", "em", "i", "pre", "samp", "strong", "tt", "u",
            "blockquote", "q", "plaintext" };
    /**
     * The tags that tags reports; nodes of any other tag are skipped.
     */
    static final String[] NAMES = { "html", "body", "p", "b", "i", "u", "ul", "li", "a", "img", "map", "area" };

    @After
    public void defaults() {
        HelpViewerFrame.preferences = new Preferences();
        DocumentManager.resetImageCache();
    }

    // the nodes of the document as "name" and "/name"
    static String tags(Document doc) {
        // Start nodes appear as their name and end nodes with a leading slash; tags are compared
        // by identity, since forName returns one Context per name.
        StringBuilder s = new StringBuilder();
        for (Object o : doc.getNodes()) {
            Node n = (Node) o;
            for (String name : NAMES)
                if (n.tag == Context.forName(name))
                    s.append(n.endTag ? " /" : " ").append(name);
        }
        return s.toString().trim();
    }

    static Node first(Document doc, String name) {
        for (Object o : doc.getNodes())
            if (((Node) o).tag == Context.forName(name))
                return (Node) o;
        return null;
    }

    // the document laid out on the formatter's thread in a panel 400 pixels wide
    static DisplayPanel laidOut(String html) throws Exception {
        // Lays the document out with no window: a fixed 400 by 300 size, then render starts the
        // formatter's thread and join waits for it to end.
        DisplayPanel panel = new DisplayPanel(new Document(html), new DocumentManager(null));
        panel.setFixedSize(new Dimension(400, 300));
        panel.getRenderState().render();
        panel.getRenderState().thread.join();
        return panel;
    }

    @Test
    public void tagTableGivesEachNameOneTagWhoseIdPicksTheNodeAndStyle() {
        // Names are looked up case-insensitively; an unknown name and the comment pseudo-tag both
        // get id 0, for which no node is created.
        assertSame(Context.forName("ol"), Context.forName("OL"));
        assertEquals(0, Context.forName("blink").id);
        assertEquals(0, Context.forName("<comment>").id);
        Document doc = new Document();
        assertNull(doc.createNode(Context.forName("blink"), 0, false));
        Object[][] classes = { { "a", AnchorElement.class }, { "area", AreaElement.class }, { "ul", Block.class },
                { "li", ListItem.class }, { "dl", IndentBlock.class }, { "font", FontElement.class },
                { "img", ImageHolder.class }, { "ol", OrderedList.class }, { "map", MapElement.class },
                { "hr", RuleElement.class }, { "b", DecoratedBox.class } };
        for (Object[] c : classes)
            assertSame(c[1], doc.createNode(Context.forName((String) c[0]), 0, false).getClass());

        Set<TextStyle> styles = new HashSet<>();
        for (String name : STYLED) {
            Context tag = Context.forName(name);
            // The handler table is indexed by tag id.
            TextStyle style = Document.tagHandlers[tag.id];
            styles.add(style);
            // a style that changes the text state is undone by the end tag, which only containers get
            assertTrue(name, (style.changeFlags == 0 && style.renderText) || tag.isContainer);
        }
        assertEquals(STYLED.length, styles.size());
    }

    @Test
    public void unclosedTagsAreClosedAndContainerEndTagsCloseWhatTheyHold() {
        // The end of b closes the still open i as well, stray end tags for p and u are dropped,
        // and body and html are closed at the end.
        assertEquals("html body b i /i /b /body /html",
                tags(new Document("<html><body><b>bold <i>both</b> after</p></u>")));
        // A new li closes the previous one, and the end of ul closes the last li.
        assertEquals("html body ul li li /ul b /b /body /html",
                tags(new Document("<html><body><ul><li>one<li>two</ul><b>x</b></body></html>")));
        Document doc = new Document("<html><body>a<!-- note -->\n  b<br>c</body></html>");
        // The comment is removed and the newline with its spaces shrinks to a single space, giving
        // "a b".
        assertEquals("a b", new String(doc.getSource()).substring(0, 3));
    }

    @Test
    public void attributesAreReadQuotedOrUnquotedInAnyCase() {
        // Attribute names match in any case; values may be double-quoted, single-quoted or bare, a
        // valueless attribute reads "true" and an absent one null.
        Node a = first(new Document("<html><A HREF=\"x y.html\" Name='n' title=plain ismap>t</a></html>"), "a");
        assertEquals("x y.html", a.getAttribute("href"));
        assertEquals("n", a.getAttribute("name"));
        assertEquals("plain", a.getAttribute("title"));
        assertEquals("true", a.getAttribute("ismap"));
        assertNull(a.getAttribute("alt"));
        // Named and numeric entities are decoded, while a lone ampersand followed by a space stays
        // as it is.
        Document doc = new Document("<html><body>&lt;&amp;&gt; &copy;&#65; & b</body></html>");
        assertEquals("<&> \u00a9A & b", new String(doc.getSource(), java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    @Test
    public void urlsResolveAgainstTheBaseOrTheClassPath() throws Exception {
        // Without a base, an absolute URL is kept and a path with a leading slash resolves on the
        // class path.
        DocumentManager m = new DocumentManager(null);
        assertEquals("http://host/a.html", m.resolveUrl("http://host/a.html").toExternalForm());
        assertTrue(m.resolveUrl("/com/ibm/jhelper/resource/help/help.html#Printing").toExternalForm()
                .endsWith("/com/ibm/jhelper/resource/help/help.html#Printing"));
        // Against the base, a relative name drops the base's fragment, "#end" replaces it, and
        // ".." climbs one folder.
        m.setBaseUrl(new URL("file:/tmp/x/a.html#top"));
        assertEquals("file:/tmp/x/b.html", m.resolveUrl("b.html").toExternalForm());
        assertEquals("file:/tmp/x/a.html#end", m.resolveUrl("#end").toExternalForm());
        assertEquals("file:/tmp/y/c.html", m.resolveUrl("../y/c.html").toExternalForm());
    }

    @Test
    public void documentAndImageCachesDropTheOldestBeyondTheirBound() throws Exception {
        // With both bounds at 2, adding three documents or images drops the first one added of
        // each.
        HelpViewerFrame.preferences.historySize = 2;
        HelpViewerFrame.preferences.cacheSize = 2;
        DocumentManager.resetImageCache();
        DocumentManager m = new DocumentManager(null);
        for (String name : new String[] { "a", "b", "c" })
            m.addDocument(new Document("<html>" + name), new URL("file:/tmp/" + name + ".html"));
        assertEquals(2, m.getDocuments().size());
        assertFalse(m.isLoaded("file:/tmp/a.html"));
        assertTrue(m.isLoaded("file:/tmp/c.html"));

        String images = "/com/ibm/jhelper/resource/images/";
        for (String name : new String[] { "Error.gif", "leaves.gif", "JHelper.gif" })
            m.loadImage(images + name);
        assertEquals(2, DocumentManager.imageCache.size());
        assertNull(DocumentManager.imageCache.lookup(m.resolveUrl(images + "Error.gif")));
        assertNotNull(DocumentManager.imageCache.lookup(m.resolveUrl(images + "JHelper.gif")));
    }

    @Test
    public void aMapWithoutANameKeepsTheEnclosingMapsNameAndTheRestOfThePage() throws Exception {
        // The nested map has no name, so the outer map stays registered under "m", and only the
        // text after the map is laid out; the loop casts every component to TextLink.
        DisplayPanel panel = laidOut("<html><body><map name=m><map></map><area coords=0,0,9,9 href=x.html></map>"
                + "after</body></html>");
        assertNotNull(panel.getRenderState().getContext().getElementsByName("m"));
        String text = "";
        for (Component c : panel.getComponents())
            text += ((TextLink) c).getText();
        assertEquals("after", text);
    }

    @Test
    public void marginsAreSetAndStyleSettingsThatCannotBeReadChangeNothing() throws Exception {
        DocumentFormatter f = laidOut("<html><body>x</body></html>").getRenderState();
        Node quote = new Node(Context.forName("blockquote"), 0, false, 0);
        // The spacing tag sets the margins to 50 and 60, and restoring returns them to the 35 set
        // before.
        f.setLeftMargin(35);
        f.setRightMargin(35);
        SpacingTag margins = new SpacingTag("leftmargin=50, rightmargin=60");
        margins.applyStyle(f, quote);
        assertEquals(50, f.getLeftMargin());
        assertEquals(60, f.getRightMargin());
        margins.restoreStyle(f, quote);
        assertEquals(35, f.getLeftMargin());

        Node bold = new Node(Context.forName("b"), 0, false, 0);
        TextAttributes before = f.getState();
        // None of these settings may change size or colour: the size setting and the two malformed
        // colours are ignored, and "bold" touches neither.
        for (String setting : new String[] { "size=+2", "color=0:0", "color=0:0:300", "bold" }) {
            new TextStyle(setting).applyStyle(f, bold);
            assertEquals(setting, before.fontSize, f.getState().fontSize);
            assertEquals(setting, before.color, f.getState().color);
        }
    }
}
