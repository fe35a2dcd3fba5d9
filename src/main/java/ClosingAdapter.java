import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window adapter whose closing handler is empty, so closing requests cause no action here.
 */
public class ClosingAdapter extends WindowAdapter {

  /** Override windowClosing method; does nothing */
  public final void windowClosing(WindowEvent e) {
  }
}
