import java.awt.Component;

/**
*  A block element that indents its content by a margin and
*  supplies the bullet for the items it contains.
*/
public class Block extends Node {

/**
*  The indent of this Block's content.
*/
    public int indent;
/** The indent in effect before this Block started. */
    public int start;
/** The amount of space to be devoted to the bullet by this Block's Container. */
    public int margin;

/**
*  Returns a bullet Component associated with this Block.
*  The bullet returned is a BulletIcon object.
*  Blocks that support custom bullets
*  should override this method.
*  @param fmtr  The DocumentFormatter applying this Block's styles.
*  @return a bullet Component associated with this Block
*/
    public Component createBullet(DocumentFormatter fmtr) {
        // Font and colour come from the formatter at the point the bullet is created.
        BulletIcon b = new BulletIcon(this);
        b.setFont(fmtr.getFont());
        b.setForeground(fmtr.getColor());
        // The font must be set before this, because the preferred size is measured from it.
        b.setSize(b.getPreferredSize());
        return b;
    }

/**
*  Constructs a Block element that is a member of the given Context,
*  with the default margin; the two extra values are ignored.
*  @param ctx  The Context in which this Block is being constructed.
*  @param position  The position of this Node in the Document's text.
*  @param endTag  True if this Node is an end tag.
*/
public Block(Context ctx,int position,boolean endTag, int unusedFirst, int unusedSecond) {
        // The two trailing ints are discarded; the Block gets DEFAULT_MARGIN.
        this(ctx, position, endTag);
}

/**
*  Block::layout()
*  Indents the formatter by this Block's margin at the start of the Block,
*  and restores the previous indent at its end.
*  @param fmtr  The DocumentFormatter applying this Block's styles.
*/
    public void layout(DocumentFormatter fmtr) {
        if (!endTag  ) {
            // The incoming margin is saved so the matching end tag can restore it exactly.
            start = fmtr.getLeftMargin();
            // For example, a left margin of 20 with a margin of 35 gives an indent of 55.
            indent = start + margin;
            fmtr.setLeftMargin(indent);
            // Only the outermost Block adds 12 pixels of space before it; nested Blocks start with
            // no extra gap.
            if (fmtr.peekBox() == null) {
                fmtr.advance(12);
            }
            fmtr.pushBox(this);
        }
        else {
            // The end tag restores the start of the Block it pops, which is its matching start
            // tag. It falls back to subtracting the margin only when the stack is empty.
            Block item = fmtr.popBox();
            indent = (item != null) ? item.start : (fmtr.getLeftMargin() - margin);
            fmtr.setLeftMargin(indent);
            if (fmtr.peekBox() == null) {
                fmtr.advance(12);
            }
            else {
                // Inside an enclosing Block the line is ended with no extra space.
                fmtr.advance(0);
            }
        }
    }

/**
*  Constructs a Block element with the given margin.
*  @param ctx  The Context in which this Block is being constructed.
*  @param position  The position of this Node in the Document's text.
*  @param endTag  True if this Node is an end tag.
*  @param margin  The margin of this Block.
*/
    public Block(Context ctx, int position, boolean endTag, int margin) {
        super(ctx, position, endTag, 0);
        this.margin = margin;
    }

/** The default margin */
    private final static int DEFAULT_MARGIN = 35;
/**
*  Creates a new Block object from the specified context, index and inner-loop member
*  with the default margin of 35 pixels.
*/
    public Block(Context ctx, int position, boolean endTag) {
        this(ctx, position, endTag, DEFAULT_MARGIN);
    }
}
