/**
 * Resolves once, on the first layout of a start tag, whether this anchor is a link by checking for
 * an href attribute, then lays out as a box.
 */
public class AnchorElement extends DecoratedBox {
	/**
	 * 0 until resolved, then 1 when href is present, otherwise 2.
	 */
	public int linkState = 0;
	public final boolean isLink() {
		if (linkState!=1) return false;
		return true;
	}
	public final void layout(DocumentFormatter fmtr) {
		if (!endTag && linkState==0) {
			final String v=super.getAttribute("href");
			if (v!=null) {
				linkState=1;
			} else {
				linkState=2;
			}
		}
		super.layout(fmtr);
	}
	public AnchorElement(Context ctx, int position, boolean endTag,
			TextStyle style) {
		super(ctx, position, endTag, style);
	}
}
