/**
 * Checked exception, with or without a message, for failed memory accesses.
 */
public class MemoryException extends Exception {
  public MemoryException(String s) {
    super(s);
  }
  public MemoryException() {
    super();
  }
}
