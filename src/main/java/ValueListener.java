import java.util.EventListener;

public interface ValueListener extends EventListener
{
  public abstract void onChangeStarted(ValueEvent valueevent);

  public abstract void onChangeEnded(ValueEvent valueevent);
}
