import java.io.InputStream;

public class HtmlTagLoader extends ByteReader
{ public HtmlTagLoader (InputStream in, Document tagTable)
  { super (in);
    this.tagTable = tagTable;
     
    try { loadTags (); } catch (Exception e) { ChipController.printError(e); }
  }
  
  public final void loadTags ()
  { tagTable.addStartNode (Context.intern ("html"), 0);
    tagTable.addStartNode (Context.intern ("body"), 0);
    tagTable.addStartNode (Context.intern ("plaintext"), 0);
    tagTable.addEndNode (Context.intern ("plaintext"), buffer.length - 1); 
    tagTable.addEndNode (Context.intern ("body"), buffer.length - 1);
    tagTable.addEndNode (Context.intern ("html"), buffer.length - 1);
    tagTable.setSource (buffer);
  }
  
  public Document tagTable;
}
