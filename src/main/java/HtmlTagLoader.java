import java.io.InputStream;

public class HtmlTagLoader extends ByteReader
{ public HtmlTagLoader (InputStream in, Document tagTable)
  { super (in);
    this.tagTable = tagTable;
     
    try { loadTags (); } catch (Exception e) { ChipController.printError(e); }
  }
  
  public final void loadTags ()
  { tagTable.addStartNode (Context.forName ("html"), 0);
    tagTable.addStartNode (Context.forName ("body"), 0);
    tagTable.addStartNode (Context.forName ("plaintext"), 0);
    tagTable.addEndNode (Context.forName ("plaintext"), buffer.length - 1); 
    tagTable.addEndNode (Context.forName ("body"), buffer.length - 1);
    tagTable.addEndNode (Context.forName ("html"), buffer.length - 1);
    tagTable.setSource (buffer);
  }
  
  public Document tagTable;
}
