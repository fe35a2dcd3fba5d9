import java.awt.Component;

/**
*  A list item: places the bullet of the enclosing Block
*  in front of its content.
*/
public class ListItem extends ComponentBox {

/**
*  ListItem::layout()
*/
    public final void layout(DocumentFormatter fmtr) {
        // End tags lay out nothing.
        if (!endTag  ) {
            Block item = fmtr.peekBox();
            fmtr.advance(0);
            // No bullet is placed outside a Block or inside an IndentBlock.
            if (item != null && !(item instanceof IndentBlock)) {
                /* This LI has a useful Container */
                fmtr.setLeftMargin(item.indent);
                super.layout(fmtr);
                // The text starts 8 units to the right of where the bullet ended.
                fmtr.setCursorX(fmtr.getCursorX() + 8);
            }
        }
    }

/**
*  Returns a bullet Component associated with the Block pushed
*  on to the supplied  DocumentFormatter.
*  @param fmtr  The DocumentFormatter applying the styles a this ListItem's Blocks
*  @return a bullet Component associated with the Block pushed
*  on to the supplied  DocumentFormatter.
*/
    public final Component createComponent(DocumentFormatter fmtr) {
        // Called only on the first layout, so the bullet comes from the Block current at that
        // time.
        Block item = fmtr.peekBox();
        if (item != null) {
            return item.createBullet(fmtr);
        }
        else {
            return null;
        }
    }
/**
*  Creates a new ListItem element which is a member of the given Context.
*  @param ctx  The Context in which this ListItem is being constructed.
*  @param position  The position of this Node in the Document's text.
*  @param endTag  True if this Node is an end tag.
*/
public ListItem(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag);
  }
}
