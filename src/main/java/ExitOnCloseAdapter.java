import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exits the application when the frame is closing.
 */
public class ExitOnCloseAdapter extends WindowAdapter
{
  public final void windowClosing(WindowEvent e)
  {
    // Status 0 ends the whole JVM, not just this frame.
    System.exit(0);
  }
}
