/**
*  An IndentBlock created for tag id 40.
*/
public class InheritIndentBlock extends IndentBlock {
    public InheritIndentBlock(Context ctx, int n, boolean ns) {
        super(ctx, n, ns);
    }
}
