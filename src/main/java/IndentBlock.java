/**
*  A Block whose items get no bullets.
*/
public class IndentBlock extends Block {
    /**
     * ListItem checks for this type and places no bullet inside it.
     */
    public IndentBlock(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag);
    }
}
