/**
*  A Block whose items get no bullets.
*/
public class IndentBlock extends Block {
    public IndentBlock(Context ctx, int n, boolean ns) {
        super(ctx, n, ns);
    }
}
