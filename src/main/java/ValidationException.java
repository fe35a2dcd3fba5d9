/**
 * Checked exception carrying an error message.
 */
public class ValidationException extends Exception {

    /**
     * @param message human readable error message
     */
    public ValidationException(String message) {
        // Checked, so callers must catch or declare it; the message is kept as given.
        super(message);
    }
}
