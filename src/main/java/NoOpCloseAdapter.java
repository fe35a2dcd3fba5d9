/*
 * Overrides windowClosing with an empty body; other callbacks keep WindowAdapter's defaults.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ignores window close requests.
 */
public class NoOpCloseAdapter extends WindowAdapter
{
  public final void windowClosing(WindowEvent e)
  {
    ;
  }
}
