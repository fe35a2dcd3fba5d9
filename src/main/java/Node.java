import java.util.Hashtable;

/**
*  An element of a Document: a start or end tag at a position
*  in the Document's text, with the attributes of the tag.
*/
public class Node {
/** The tag of this Node */
    public Context tag;
/** The byte offset of this Node in the Document's text */
    public int position;
/** True if this Node ends its tag's scope */
    public boolean endTag;
/** The attributes of the tag, keyed by lower-case name */
    public Hashtable attributes;

/**
*  Returns the value of the named attribute, or null if it is absent.
*  @param name The lower-case name of the attribute.
*/
    public final String getAttribute(String name) {
        // Attributes are created only by setAttribute, so a Node that never had one has no table
        // and every lookup returns null.
        if (attributes == null) {
            return null;
        }
        return (String) attributes.get(name);
    }

/**
*  Sets the named attribute; the name is not case-sensitive.
*/
    public final void setAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new Hashtable();
        }
        // Names are stored in lower case, so getAttribute finds an attribute only when it is asked
        // for in lower case.
        attributes.put(name.toLowerCase(), value);
    }

/**
*  Node::layout()
*  Applies this Node to the supplied DocumentFormatter; a plain Node does nothing.
*  @param fmtr  The DocumentFormatter laying out the Document.
*/
    public void layout(DocumentFormatter fmtr) {
    }

/**
*  Constructs a Node of the given tag; the last value is ignored.
*  @param ctx  The tag of this Node.
*  @param position  The position of this Node in the Document's text.
*  @param endTag  True if this Node is an end tag.
*/
    public Node(Context ctx, int position, boolean endTag, int unused) {
        // The last constructor argument is never stored.
        tag = ctx;
        this.position = position;
        this.endTag = endTag;
    }
}
