/**
*  Enables classes to listen to <CODE>CommandEvents</CODE>.
*/
public interface EventSink {
/**
*  Enqueues a <CODE>CommandEvent</CODE> on the calling
*  <CODE>EventSink</CODE>'s dispatch queue.
*  @param e  The <CODE>CommandEvent</CODE> to enqueue.
*/
    public abstract void dispatch(Object e);
}
