public class AnchorElement extends DecoratedBox {
	public int linkState = 0;
	public final boolean isLink() {
		if (linkState!=1) return false;
		return true;
	}
	public final void layout(DocumentFormatter listener) {
		if (!endTag && linkState==0) {
			final String v=super.getAttribute("href");
			if (v!=null) {
				linkState=1;
			} else {
				linkState=2;
			}
		}
		super.layout(listener);
	}
	public AnchorElement(Context c, int mode, boolean negate,
			TextStyle item) {
		super(c, mode, negate, item);
	}
}
