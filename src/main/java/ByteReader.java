import java.io.IOException;
import java.io.InputStream;

/**
*  Scans the bytes of a whole input stream, which it reads on construction.
*/
public class ByteReader {
/** The bytes read */
    public byte[] buffer;
/** The index of the next byte */
    public int pos;
/** The number of bytes to scan */
    public int bodyEnd;

/**
*  Reads the whole stream into the buffer.
*/
    public void read(InputStream in) throws IOException {
        buffer = in.readAllBytes();
    }

/**
*  Returns the next byte (0..255), or -1 at the end; always advances.
*/
    public final int next() {
        // Masked to 0..255 so that a byte of 0xFF is never confused with the -1 end marker.
        int ch = (pos < bodyEnd) ? (buffer[pos] & 0xff) : -1;
        // Advances even at the end, so unread() after a -1 puts pos back at bodyEnd.
        pos++;
        return ch;
    }

/**
*  Returns the next byte without advancing, or -1 at the end.
*/
    public final int peek() {
        return (pos < bodyEnd) ? (buffer[pos] & 0xff) : -1;
    }

/** Steps back one byte. */
    public final void unread() {
        pos--;
    }

/**
*  Advances to the next occurrence of the byte, stopping on it.
*/
    public final void skipUntil(int ch) {
        // Stops at bodyEnd if the byte never occurs; bytes are compared as unsigned values.
        while (pos < bodyEnd && (buffer[pos] & 0xff) != ch) {
            pos++;
        }
    }

/** Advances past blanks. */
    public final void skipSpaces() {
        while (pos < bodyEnd && isSpace(buffer[pos])) {
            pos++;
        }
    }

    public final boolean isSpace(int ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
    }

    public final boolean isLetter(int ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    public final boolean isDigit(int ch) {
        return ch >= '0' && ch <= '9';
    }

    public final String substring(byte[] b, int start, int len) {
        // Decodes with the platform's default charset.
        return new String(b, start, len);
    }

/**
*  Returns the scan position as text.
*/
    public final String describe() {
        return "byte " + pos + " of " + bodyEnd;
    }

/**
*  Reads the stream; a read error leaves the buffer empty.
*/
    public ByteReader(InputStream in) {
        // Set first so that a failed read leaves a zero-length buffer and bodyEnd 0.
        buffer = new byte[0];
        try {
            read(in);
        }
        catch (IOException e) {
            ChipController.printError(e);
        }
        bodyEnd = buffer.length;
    }
}
