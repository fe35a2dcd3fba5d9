/**
*  An &lt;AREA&gt; element of a client-side image map: the geometry of its
*  shape and coords attributes, registered under the name of its enclosing map.
*/
public class AreaElement extends Node {
/** The geometry of this area */
    public ImageMapArea area;

/**
*  Returns true if the point lies inside this area.
*/
    public final boolean contains(int x, int y) {
        return area != null && area.contains(x, y);
    }

/**
*  AreaElement::layout()
*  Builds the geometry and registers this area with the map being laid out.
*  @param fmtr  The DocumentFormatter laying out the Document.
*/
    public final void layout(DocumentFormatter fmtr) {
        // The geometry is built and registered only on the first layout, so later layouts neither
        // rebuild it nor register this area again.
        if (area == null) {
            String shape = getAttribute("shape");
            shape = (shape != null) ? shape.toLowerCase() : "rect";
            String coords = getAttribute("coords");
            // Any shape starting with "circ" gives code 2 and "poly" gives 3; everything else,
            // "rect" included, gives 1.
            short code = (short) (shape.startsWith("circ") ? 2 : shape.startsWith("poly") ? 3 : 1);
            area = new ImageMapArea(coords != null ? coords : "", code);
            // Registered under the name on top of the formatter's string stack, which the
            // enclosing MapElement pushed.
            fmtr.getContext().addNamedElement(fmtr.peekString(), this);
        }
    }

    public AreaElement(Context ctx, int n, boolean ns) {
        super(ctx, n, ns, 0);
    }
}
