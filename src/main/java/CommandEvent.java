import java.util.EventObject;

/**
*  A CommandEvent carries a command <CODE>code</CODE> and an associated
*  <CODE>text</CODE> that <CODE>HelpViewerFrame</CODE> can act upon.
*/
public class CommandEvent extends EventObject {
/** A command code specifying the nature of this CommandEvent */
    public int code;
/** The text associated with this CommandEvent, or a <CODE>null</CODE> object */
    public String text;

/**
*  Fetches the text associated with this CommandEvent.
*  @return the text associated with this CommandEvent.
*/
    public final String getText() {
        return this.text;
    }

/**
*  Returns a String representation of this CommandEvent.
*  @return a String representation of this CommandEvent.
*/
    public final String toString() {
        // The array index is the command code, for example 8 for DOCUMENT_READY and 9 for
        // DOCUMENT_ERROR. A code outside 0 to 10 throws ArrayIndexOutOfBoundsException. New codes
        // must be appended in order.
        String[] operation = {
            "UNKNOWN_COMMAND",
            "START",
            "STOP",
            "LOAD_DOCUMENT",
            "UPDATE_PROGRESS",
            "UPDATE_STATUS",
            "UPDATE_MESSAGE",
            "CONFIG_CHANGED",
            "DOCUMENT_READY",
            "DOCUMENT_ERROR",
            "SEND_MAIL"
        };
        // A null text is printed as "null".
        return new StringBuffer().append(getClass().getName()).append("[").append(operation[code]).append(",\"").append(text).append("\"]").toString();
    }

/**
*  Constructs a CommandEvent on the specified object with the supplied parameters.
*  @param source The source of the CommandEvent.
*  @param code The command code of this CommandEvent.
*  @param text The text of this CommandEvent.
*/
    public CommandEvent(Object source, int code, String text) {
        super(source);
        this.code = code;
        this.text = text;
    }
}
