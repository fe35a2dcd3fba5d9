/*
 * Turns a stream's bytes into a document shown as raw text: html, body and plaintext elements
 * enclose the whole buffer, and errors go to ChipController.printError.
 */
import java.io.InputStream;

public class PlainTextLoader extends ByteReader
{ public PlainTextLoader (InputStream in, Document doc)
  { super (in);
    this.doc = doc;
     
    try { loadTags (); } catch (Exception e) { ChipController.printError(e); }
  }
  
  public final void loadTags ()
  { doc.addStartNode (Context.forName ("html"), 0);
    doc.addStartNode (Context.forName ("body"), 0);
    doc.addStartNode (Context.forName ("plaintext"), 0);
    // Ends sit at the last byte index, which is -1 for an empty buffer.
    doc.addEndNode (Context.forName ("plaintext"), buffer.length - 1); 
    doc.addEndNode (Context.forName ("body"), buffer.length - 1);
    doc.addEndNode (Context.forName ("html"), buffer.length - 1);
    doc.setSource (buffer);
  }
  
  public Document doc;
}
