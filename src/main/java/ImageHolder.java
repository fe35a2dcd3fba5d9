import java.awt.Component;

/**
*  A ComponentBox displaying a LinkComponent.
*/
public class ImageHolder extends ComponentBox {

/**
*  ImageHolder::layout()
*/
    public final void layout(DocumentFormatter fmtr) {
        // The component is created on the first layout only and reused afterwards, so it keeps the
        // anchor captured at that time.
        if (component == null  ) {
            component = createComponent(fmtr);
        }
        super.layout(fmtr);
    }

/**
*  Returns a LinkComponent for this ImageHolder, linked to the anchor
*  currently pushed on to the supplied DocumentFormatter.
*  @param fmtr  The DocumentFormatter laying out this ImageHolder
*  @return a new LinkComponent
*/
    public final Component createComponent(DocumentFormatter fmtr) {
        // The link is whatever anchor is on top of the formatter's stack at the moment of
        // creation.
        return new LinkComponent(fmtr.getPanel(), this, fmtr.peekAnchor());
    }
/**
*  Creates a new ImageHolder element which is a member of the given Context.
*  @param ctx  The Context in which this ImageHolder is being constructed.
*  @param position  The position of this Node in the Document's text.
*  @param endTag  True if this Node is an end tag.
*/
public ImageHolder(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag);
}
}
