/*
 * An event that carries only its source, passed to both ValueListener callbacks.
 */
import java.util.EventObject;

public class ValueEvent extends EventObject
{
  public ValueEvent(Object source)
  {
    super(source);
  }
}
