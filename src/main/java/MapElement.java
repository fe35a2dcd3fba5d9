/**
*  A &lt;MAP&gt; element: its name is the map of the AREA elements inside it.
*/
public class MapElement extends Node {

/**
*  MapElement::layout()
*  Pushes this map's name on to the supplied DocumentFormatter, and pops it at the end.
*  @param fmtr The DocumentFormatter laying out this map.
*/
    public final void layout(DocumentFormatter fmtr) {
        String name = super.getAttribute("name");
        if (endTag) {
            // Pops the name that the start tag pushed; AreaElements laid out in between register
            // under it.
            fmtr.popString();
        }
        else {
            fmtr.pushString(name);
        }
        // Node's layout runs for both start and end tags, after the stack has changed.
        super.layout(fmtr);
  }
/**
*  Creates a new MapElement which is a member of the given Context.
*  @param ctx  The Context in which this MapElement is being constructed.
*  @param position  The position of this Node in the Document's text.
*  @param endTag  True if this Node is an end tag.
*/
    public MapElement(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag, 0);
    }
}
