/*
 * Receives each MemoryEvent through the single onMemoryEvent callback.
 */
import java.util.EventListener;

public interface MemoryListener extends EventListener {
  public void onMemoryEvent(MemoryEvent l);
}
