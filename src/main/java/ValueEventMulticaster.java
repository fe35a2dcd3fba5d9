/*
 * Chains ValueListeners into a binary tree, so one reference forwards each start or end callback
 * to both branches, the a branch first.
 */
import java.awt.AWTEventMulticaster;

public class ValueEventMulticaster extends AWTEventMulticaster implements ValueListener
{
  public final void onChangeStarted(ValueEvent e)
  {
    ((ValueListener)a).onChangeStarted(e);
    ((ValueListener)b).onChangeStarted(e);
  }

  public final void onChangeEnded(ValueEvent e)
  {
    ((ValueListener)a).onChangeEnded(e);
    ((ValueListener)b).onChangeEnded(e);
  }

  public static ValueListener add(ValueListener a, ValueListener b)
  {
    // If either argument is null, the other is returned as is. A single listener therefore gets no
    // wrapper.
    if(a == null)
      return b;
    if(b == null)
    {
      return a;
    } else
    {
      return new ValueEventMulticaster(a, b);
    }
  }

  public ValueEventMulticaster(ValueListener a, ValueListener b)
  {
    super(a, b);
  }
}
