/**
*  A Node that applies the rendering style of a TextStyle
*  to the DocumentFormatter.
**/
public class DecoratedBox extends Node {
/** The TextStyle which determines this Node's rendering style */
    public TextStyle style;

/**
*  Returns a String representation of this Node.
*  @return a String representation of this Node.
*/
    public final String toString() {
        // A null style prints as "null".
        return super.toString() + "[" + (style != null ? style.toString() : null) + "]";
    }

/**
*  DecoratedBox::layout()
*  Applies (or pushes)  this DecoratedBox's rendering context style to the supplied Formatter.
*  @param fmtr A Formatter to which this DecoratedBox's styles will be applied.
*/
    public void layout(DocumentFormatter fmtr) {
        // With no style this node changes nothing. Otherwise the start tag applies the style and
        // the end tag restores it, so the two tags must come in pairs.
        if (style != null) {
            if (endTag  ) {
                style.restoreStyle(fmtr, this);
            }
            else {
                style.applyStyle(fmtr, this);
            }
        }
    }

/**
*  Constructs a Node containing rendering styles to be applied by the
*  supplied Formatter.
*  @param ctx  The context in which this DecoratedBox is being constructed.
*  @param position  The position of this Node in the Document's text.
*  @param endTag  True if this Node is an end tag.
*  @param style A TextStyle containing the styles to be encoded in this Node.
*/
    public DecoratedBox(Context ctx, int position, boolean endTag, TextStyle style) {
        super(ctx, position, endTag, 0);
        this.style = style;
    }
}
