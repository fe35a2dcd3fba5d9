/*
 * Receives ValueEvents through two callbacks, one at the start and one at the end of a change.
 */
import java.util.EventListener;

public interface ValueListener extends EventListener
{
  public abstract void onChangeStarted(ValueEvent e);

  public abstract void onChangeEnded(ValueEvent e);
}
