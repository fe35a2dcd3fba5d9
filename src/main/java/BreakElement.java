/**
*  A Node created for tag id 78.
*/
public class BreakElement extends Node {
    /**
     * Has no layout of its own, so all its behaviour comes from Node.
     */
    public BreakElement(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag, 0);
    }
}
