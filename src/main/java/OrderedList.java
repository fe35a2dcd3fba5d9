import java.awt.Component;

/**
*  A Block whose bullets are consecutive numbers.
*/
public class OrderedList extends Block {

/**
*  Block::createBullet()
*  Returns a numbered bullet Component consisting of a TextLink object
*  labelled with the next number followed by a period.
*  @param fmtr A DocumentFormatter object to which this Container's
*  styles and indent will be applied
*  @return The bullet component
*/
    public final Component createBullet(DocumentFormatter fmtr) {
        /* Create a numbered bullet */
        return new TextLink(fmtr.getPanel(), String.valueOf(count++) + ".", fmtr.getFont());
    }
    /**
     * The number on the next bullet. Each createBullet call uses it and then adds one, so the
     * bullets read 1., 2., 3. and so on.
     */
    public int count = 1;
/**
*  Creates a new OrderedList element which is a member of the given Context.
*  @param ctx  The Context in which this OrderedList is being constructed.
*  @param position  The position of this Node in the Document's text.
*  @param endTag  True if this Node is an end tag.
*/
    public OrderedList(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag);
  }
}
