/*
 * Lays out a horizontal rule component from the width, align, size and noshade attributes, with 10
 * pixels of vertical space before and after it.
 */
import java.awt.Component;

/**
*  A horizontal rule sized and placed by its width, align, size
*  and noshade attributes.
*/
public class RuleElement extends ComponentBox {

/**
*  RuleElement::layout()
*/
    public final void layout(DocumentFormatter fmtr) {
        // The component is created once and reused by later layout passes.
        if (component == null) {
            component = createComponent(fmtr);
        }
        String attr = super.getAttribute("width");
        int width = -1;
        int[] hrInsets = fmtr.getInsets();
        int margins = hrInsets[0] + hrInsets[2];
        fmtr.advance(10);
        if (attr != null) {
            int len = attr.length();
            // A trailing '%' makes the width a share of the view width minus left and right
            // insets: a 600-pixel view, insets 10 and 10, "50%" gives 290.
            boolean percent = (len > 0 && attr.charAt(len - 1) == '%');
            if (percent) {
                attr = attr.substring(0, len - 1);
            }
            try {
                int percentVal = Integer.parseInt(attr);
                width = percent ? (fmtr.getPanel().getViewSize().width - margins) * percentVal / 100 : percentVal;
            }
            catch (Exception e1) {
            }
        }

        // An absent, unparsable or non-positive width falls back to the full view less insets and
        // both left margins: 600 - 20 - 2*35 = 510.
        if (width <= 0) {
            width = fmtr.getPanel().getViewSize().width - margins - 2 * fmtr.getLeftMargin();
        }
        if ((attr = super.getAttribute("align")) != null) {
            if (attr.equals("left")) {
                fmtr.setCursorX(fmtr.getInsets()[0]);
            }
            else if (attr.equals("center")) {
                // Centring uses the whole view width and ignores the insets.
                fmtr.setCursorX((fmtr.getPanel().getViewSize().width - width) / 2);
            }
            else if (attr.equals("right")) {
                fmtr.setCursorX(fmtr.getPanel().getViewSize().width - width - 20);
            }
        }
        // Height defaults to 3 pixels when size is absent or unparsable.
        int height = 3;
        if ((attr = super.getAttribute("size")) != null) {
            try {
                height = Integer.parseInt(attr);
            }
            catch (Exception e2) {
            }
        }
        // Only the attribute's presence counts, whatever its value.
        if (super.getAttribute("noshade") != null) {
            ((HorizontalRule)component).raised = false;
        }
        component.setSize(width, height);
        super.layout(fmtr);
        fmtr.advance(10);
    }

/**
*  Returns the HorizontalRule displayed by this RuleElement.
*/
    public final Component createComponent(DocumentFormatter fmtr) {
        return new HorizontalRule(0);
    }

/**
*  Creates a new RuleElement which is a member of the given Context.
*/
public RuleElement(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag);
  }
}
