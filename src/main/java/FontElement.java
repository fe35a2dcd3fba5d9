/*
 * Turns a font tag's colour into formatter state. The first layout of a start tag builds a
 * TextStyle from the color attribute. The start tag then pushes itself on the formatter's element
 * stack and applies the style. The end tag pops the innermost open font element and restores that
 * element's style.
 */
import java.awt.Color;

public class FontElement extends DecoratedBox {
	public final void layout(DocumentFormatter fmtr) {
		try {
			// Built once and only when none was given. Example: color="#FF0000" becomes spec
			// "color=255:0:0".
			if (!endTag && style==null) {
				String sizeSpec=super.getAttribute("size");
				String colorSpec=super.getAttribute("color");
				String spec="";
				if (colorSpec!=null) {
					colorSpec=colorSpec.toLowerCase();
					if (colorSpec.startsWith("#")) {
						// Replacing '#' with "0x" lets Color.decode read the hex digits; an
						// unknown name leaves colorSpec null and the spec empty.
						Color c=Color.decode(new StringBuffer("0x").append(colorSpec.substring(1)).toString());
						colorSpec=new StringBuffer().append(c.getRed()).append(":")
						.append(c.getGreen()).append(":").append(c.getBlue()).toString();
					} else {
						Color c=Document.getNamedColor(colorSpec);
						colorSpec=(c!=null)?
								new StringBuffer().append(c.getRed()).
								append(":").append(c.getGreen()).
								append(":").append(c.getBlue()).toString()
								:null;
					}
					if (colorSpec!=null) {
						if (sizeSpec!=null) spec=new StringBuffer(String.valueOf(spec)).append(',').toString();
						spec=new StringBuffer(String.valueOf(spec)).append("color=").append(colorSpec).toString();
					}
				}
				style=new TextStyle(spec);
			}
		} catch (Exception e) {
			ChipController.debugLog(e.getMessage());
			e.printStackTrace();
		}
		try {
			if (!endTag) {
				fmtr.pushElement(this);
				if (style!=null) {
					style.applyStyle(fmtr, this);
				}
				return;
			} else {
				// Restores the style of the open start element, not the end tag's own; with
				// nothing open, the end tag does nothing.
				final DecoratedBox db=fmtr.peekElement();
				if (db!=null) {
					fmtr.popElement();
					if (db.style!=null) {
						db.style.restoreStyle(fmtr, this);
					}
				}
			}
		} catch (Exception e0) {
			ChipController.debugLog(e0.getMessage());
			e0.printStackTrace();
		}
	}
	public FontElement(Context ctx, int position, boolean endTag,
			TextStyle style) {
		super(ctx, position, endTag, style);
	}
}
