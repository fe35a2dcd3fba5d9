import java.awt.Component;

/**
*  A Node shown as one Component, which is created once
*  and placed by the DocumentFormatter at each layout.
*/
public abstract class ComponentBox extends Node {
/** The Component showing this Node */
    public Component component;

/**
*  Returns a new Component for this Node, or null if there is none.
*  @param fmtr  The DocumentFormatter laying out this Node.
*/
    public abstract Component createComponent(DocumentFormatter fmtr);

/**
*  ComponentBox::layout()
*  Creates the Component on the first layout and places it.
*/
    public void layout(DocumentFormatter fmtr) {
        // If createComponent returns null, it is called again on every later layout.
        if (component == null) {
            component = createComponent(fmtr);
        }
        if (component != null) {
            // The same Component is placed again on every layout.
            fmtr.placeComponent(component, true);
        }
    }

    public ComponentBox(Context ctx, int position, boolean endTag) {
        super(ctx, position, endTag, 0);
    }
}
