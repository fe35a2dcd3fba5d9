/**
*  An IndentBlock created for tag id 40.
*/
public class InheritIndentBlock extends IndentBlock {
    /**
     * As an IndentBlock, its list items also get no bullets.
     */
    public InheritIndentBlock(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag);
    }
}
