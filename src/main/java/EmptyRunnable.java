/**
 * A Runnable whose run method does nothing at all.
 */
public final class EmptyRunnable implements Runnable {
  public final void run() {
  }
}
