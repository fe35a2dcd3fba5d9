/*
 * Forwards each dispatched event, in order, to every element, each of which must be an EventSink.
 */
import java.util.Vector;

public class MulticastVector extends Vector implements EventSink {
    public final void dispatch(Object event) {
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ((EventSink)elementAt(i)).dispatch(event);
            }
        }
    }
}
