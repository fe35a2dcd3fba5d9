/*
 *
 * Tag style whose text attributes apply only to anchors with a link.
 *
 */

public class ScopedTag extends TextStyle {

    final public String toString() {
	return super.toString();
    }

    /**
     * The anchor is always popped, so the stack stays balanced with applyStyle(), which always
     * pushes. Attributes are restored only for link anchors.
     */
    final public void restoreStyle(DocumentFormatter layout, Node node) {

	/*
	 * Unscope text attribute span.
	 *
	 */
	
	AnchorElement anchor = layout.popAnchor();

	/*
	 * Revert to previous text attributes for link tags.
	 *
	 */

	if (anchor != null && anchor.isLink())
	  super.restoreStyle(layout, node);
    }

    /**
     * The node must be an AnchorElement, or the cast throws.
     */
    final public void applyStyle(DocumentFormatter layout, Node node) {

	/*
	 * Set text attributes in layout if anchor has link.
	 *
	 */  
	
  	if (((AnchorElement)node).isLink())
	    super.applyStyle(layout, node);

	/*
	 * Scope text attributes in layout.
	 *
	 */

	layout.pushAnchor((AnchorElement)node);
    }

    /*
     * Constructor.
     *
     */

    public ScopedTag(String settings) {
	super(settings);
    }
}
