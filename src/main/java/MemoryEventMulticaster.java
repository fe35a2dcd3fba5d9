/*
 * Chains MemoryListeners on AWTEventMulticaster: add returns the non-null side when one is null
 * and otherwise wraps both, and onMemoryEvent forwards each event to a, then to b.
 */
import java.awt.AWTEventMulticaster;

public class MemoryEventMulticaster
    extends AWTEventMulticaster
    implements MemoryListener {

  public MemoryEventMulticaster(
      MemoryListener a,
      MemoryListener b) {
    super(a, b);
  }

  public static MemoryListener add (
      MemoryListener a,
      MemoryListener b) {
    if (a == null)
      return b;
    if (b == null)
      return a;
    return new MemoryEventMulticaster(a, b);
  }

  public final void onMemoryEvent(MemoryEvent l) {
    ((MemoryListener)a).onMemoryEvent(l);
    ((MemoryListener)b).onMemoryEvent(l);
  }
}
