import java.util.Hashtable;

/**
*  An HTML tag: its id, and whether it is a container (its end tag is
*  kept and closes the tags opened inside it) and a block (it breaks the text).
*  The tag table maps the lower-case tag names to one Context each.
*/
public class Context {
/** The tag id; Document.createNode and the tag handlers are indexed by it */
    public short id;
/** True if the tag's scope ends with its end tag */
    public boolean isContainer;
/** True if the tag starts a new block of text */
    public boolean isBlock;
/** The tag table */
    public final static Hashtable table = new Hashtable();
/** The tag of every unknown name: id 0, dropped from the Document */
    public final static Context unknown = new Context(0, false, false);

    /**
     * A later call with the same name replaces the earlier entry; ids may repeat, as dir and menu
     * share 181.
     */
    private static void tag(String name, int id, boolean isContainer, boolean isBlock) {
        table.put(name, new Context(id, isContainer, isBlock));
    }

    static {
        // Names must be lower case, since forName lowers the name before the lookup.
        tag("a", 10, true, false);
        tag("area", 12, false, false);
        tag("base", 21, false, false);
        tag("ul", 42, true, true);
        tag("li", 43, false, true);
        tag("dl", 44, true, true);
        tag("font", 60, true, false);
        tag("img", 81, false, false);
        tag("ol", 100, true, true);
        tag("map", 110, true, false);
        tag("hr", 120, false, true);
        tag("plaintext", 131, true, true);
        tag("pre", 132, true, true);
        tag("dir", 181, true, true);
        // Shares id 181 with dir, so both get the same Node type and handlers.
        tag("menu", 181, true, true);

        tag("html", 1, true, true);
        tag("head", 2, true, true);
        tag("title", 3, true, true);
        tag("body", 4, true, true);
        // p and li are not containers, so their end tags are not kept.
        tag("p", 5, false, true);
        tag("br", 6, false, true);
        tag("center", 7, true, true);
        tag("address", 8, true, true);
        tag("blockquote", 9, true, true);
        tag("q", 11, true, true);
        tag("h1", 141, true, true);
        tag("h2", 142, true, true);
        tag("h3", 143, true, true);
        tag("h4", 144, true, true);
        tag("h5", 145, true, true);
        tag("h6", 146, true, true);
        tag("b", 150, true, false);
        tag("i", 151, true, false);
        tag("u", 152, true, false);
        tag("em", 153, true, false);
        tag("strong", 154, true, false);
        tag("cite", 155, true, false);
        tag("var", 156, true, false);
        tag("code", 157, true, false);
        tag("samp", 158, true, false);
        tag("tt", 159, true, false);
    }

/**
*  Returns the tag of the name, in any case; unknown names give the tag with id 0.
*/
    public static Context forName(String name) {
        // The name is lowered to match the lower-case keys; a null name throws
        // NullPointerException.
        Context tag = (Context) table.get(name.toLowerCase());
        // Every unknown name gets the same shared instance.
        return (tag != null) ? tag : unknown;
    }

    private Context(int id, boolean isContainer, boolean isBlock) {
        // Stored as a short; every id in the table is below 200.
        this.id = (short) id;
        this.isContainer = isContainer;
        this.isBlock = isBlock;
    }
}
