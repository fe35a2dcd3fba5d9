/**
*  A Node created for tag id 78.
*/
public class BreakElement extends Node {
    public BreakElement(Context ctx, int n, boolean ns) {
        super(ctx, n, ns, 0);
    }
}
