/**
*  An &lt;A&gt; element that specifies an anchor target.
*/
public class NamedAnchor extends Node {

/**
*  NamedAnchor::layout()
*  Applies the styles of this Anchor to the supplied DocumentFormatter.
*  @param fmtr A DocumentFormatter to which this Anchor's styles will be applied.
*/
    public final void layout(DocumentFormatter fmtr) {
        String anchor = super.getAttribute("name");
        if (endTag) {
            fmtr.popString();
        }
        else {
            fmtr.pushString(anchor);
        }
        super.layout(fmtr);
  }
/**
*  Creates a new Anchor element which is a member of the given Context.
*  @param ctx  The Context in which this Anchor is being constructed.
*  @param n  The index of the context in which this Node is defined.
*  @param ns  The inner loop value of this Node.
*/
    public NamedAnchor(Context ctx, int n, boolean ns) {
        super(ctx, n, ns, 0);
    }
}
