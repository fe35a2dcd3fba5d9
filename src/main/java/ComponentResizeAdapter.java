/*
 * Resize listener whose handler is empty, so resize events cause no action.
 */
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class ComponentResizeAdapter extends ComponentAdapter
{ public final void componentResized (ComponentEvent e)
  { //do nothing
  }
}
