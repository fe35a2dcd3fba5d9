/*
 * Window listener that ignores close requests by returning from windowClosing without acting.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SilentWindowAdapter extends WindowAdapter
{ public final void windowClosing (WindowEvent e)
  { return;
  }
}
