/*
 * Turns HTML bytes into nodes on a Document. The constructor hands the stream to ByteReader and
 * then runs parse, which walks the buffer and writes the cleaned text back into that same buffer.
 * It records start and end nodes at output offsets, so node positions index the compacted text
 * that finally becomes the Document's source. updateTagStack and parse share the openTags stack
 * and the inPreformatted flag, which decides whether whitespace is collapsed. Exceptions thrown
 * while parsing are reported, not rethrown.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;

public class HtmlParser extends ByteReader {
  /**
   * Set and cleared by updateTagStack for tag id 132; while true, parse writes whitespace and line
   * breaks unchanged.
   */
  public boolean inPreformatted = false;

  // drop leading whitespace, keeping one byte in front of the first other byte
  public final void read(InputStream in) throws IOException {
    super.read(in);

    // Example: in "  <p>" the first non-space is at index 2, so b has length 4 and is copied from
    // index 1, giving " <p>". A buffer of only whitespace is left unchanged.
    for (int i=0; i < buffer.length; i++) {
      if (!super.isSpace(buffer[i])) {
	if (i > 0) {
	  byte[] b = new byte[buffer.length - i + 1];
	  System.arraycopy(buffer, i - 1, b, 0, buffer.length - i + 1);
	  buffer = b;
	}
	break;
      }
    }
  }

  private final boolean isNameChar(int ch) {
    if (super.isLetter(ch) || super.isDigit(ch) || ch == '.' || ch == '-') return true;
    else return false;
  }

  private final void assertTrue(boolean condition) {
    // Raised unchecked through sneakyThrow; the constructor's catch of Exception reports it.
    if (!condition) throw sneakyThrow(new Exception("Assertion failed: " + super.describe()));
  }
    
  public Document doc;
  /**
   * Container tags currently open, innermost on top; parse empties it at the end and then drops
   * the reference.
   */
  public Stack openTags = new Stack();

  /**
   * Returns whether the tag is accepted and gets a node. A null Context, an end tag with no
   * matching open tag and an empty stack all return false. A matched end tag below the top first
   * pops the tags above it, giving each an end node at the same offset. That path returns before
   * the final pop, because its loop has already removed the match. Start tags are pushed only when
   * they are containers.
   */
  private final boolean updateTagStack(Context tag, boolean closing, int position) {
    if (tag == null) return false;

    if (closing) {
      try {
	if (openTags.peek() != tag) {
	  if (openTags.search(tag) == -1) {
	    // warning: unmatched end-tag
	    return false;
	  }
	  else {
	    // close any tags opened inside the matching one
	    while (true) {
	      Context t = (Context)openTags.pop();
	      if (t.id == 132) inPreformatted = false;
	      if (t == tag) {
		return true;
	      }
	      doc.addEndNode(t, position);
	    }
	  }
	}
	else if (tag.id == 132) inPreformatted = false;

	openTags.pop();
      }
      catch (EmptyStackException se) { return false; }
    }
    else if (tag.isContainer) {
      if (tag.id == 132) inPreformatted = true;
      openTags.push(tag);
    }

    return true;
  }

  /**
   * Called with pos just past "<" or "</". Example: "<h1 class=x>" returns "h1" and leaves pos on
   * the space. A '!' returns "<comment>" after skipping ahead to '>'.
   */
  private final String readTagName() {
    int startPos = pos;
    int ch;
    if ((ch = next()) == '!') {
      // comment
      super.skipUntil('>');// fast scan
      return "<comment>";
    }
    else if (!isNameChar(ch)) {
      // The byte is unread so that parse writes the '<' as text and then rereads this byte
      // normally.
      super.unread();
      return null;
    }
    
    while ((ch = super.next()) != -1) {
      if (!isNameChar(ch)) {
	break;
      }
    }
    super.unread();

    int tagLength = pos - startPos;
    if (tagLength == 0) return null;

    return super.substring(buffer, startPos, tagLength);
  }

  /**
   * Lookups are case-sensitive; readEntity retries in lower case on a miss, so "AMP" resolves
   * while "Eacute" and "eacute" stay distinct.
   */
  public static Hashtable entities = new Hashtable();

  private static void registerEntity(String name, int code) {
    entities.put(name, new Character((char)code));
  }

  static {
    registerEntity("lt",     60);
    registerEntity("gt",     62);
    registerEntity("amp",    38);
    registerEntity("quot",   34);
    registerEntity("nbsp",   32); // nbsp converted to space directly
    registerEntity("iexcl",  161);
    registerEntity("cent",   162);
    registerEntity("pound",  163);
    registerEntity("curren", 164);
    registerEntity("yen",    165);
    registerEntity("brvbar", 166);
    registerEntity("sect",   167);
    registerEntity("uml",    168);
    registerEntity("copy",   169);
    registerEntity("ordf",   170);
    registerEntity("laquo",  171);
    registerEntity("not",    172);
    registerEntity("shy",    173);
    registerEntity("reg",    174);
    registerEntity("macr",   175);
    registerEntity("deg",    176);
    registerEntity("plusmn", 177);
    registerEntity("sup2",   178);
    registerEntity("sup3",   179);
    registerEntity("acute",  180);
    registerEntity("micro",  181);
    registerEntity("para",   182);
    registerEntity("middot", 183);
    registerEntity("cedil",  184);
    registerEntity("sup1",   185);
    registerEntity("ordm",   186);
    registerEntity("raquo",  187);
    registerEntity("frac14", 188);
    registerEntity("frac12", 189);
    registerEntity("frac34", 190);
    registerEntity("iquest", 191);
    registerEntity("Agrave", 192);
    registerEntity("Aacute", 193);
    registerEntity("Acirc",  194);
    registerEntity("Atilde", 195);
    registerEntity("Auml",   196);
    registerEntity("Aring",  197);
    registerEntity("AElig",  198);
    registerEntity("Ccedil", 199);
    registerEntity("Egrave", 200);
    registerEntity("Eacute", 201);
    registerEntity("Ecirc",  202);
    registerEntity("Euml",   203);
    registerEntity("Iacute", 205);
    registerEntity("Icirc",  206);
    registerEntity("Igrave", 204);
    registerEntity("Iuml",   207);
    registerEntity("ETH",    208);
    registerEntity("Ntilde", 209);
    registerEntity("Ograve", 210);
    registerEntity("Oacute", 211);
    registerEntity("Ocirc",  212);
    registerEntity("Otilde", 213);
    registerEntity("Ouml",   214);
    registerEntity("times",  215);
    registerEntity("Oslash", 216);
    registerEntity("Ugrave", 217);
    registerEntity("Uacute", 218);
    registerEntity("Ucirc",  219);
    registerEntity("Uuml",   220);
    registerEntity("Yacute", 221);
    registerEntity("THORN",  222);
    registerEntity("szlig",  223);
    registerEntity("agrave", 224);
    registerEntity("aacute", 225);
    registerEntity("acirc",  226);
    registerEntity("atilde", 227);
    registerEntity("auml",   228);
    registerEntity("aring",  229);
    registerEntity("aelig",  230);
    registerEntity("ccedil", 231);
    registerEntity("egrave", 232);
    registerEntity("eacute", 233);
    registerEntity("ecirc",  234);
    registerEntity("euml",   235);
    registerEntity("igrave", 236);
    registerEntity("iacute", 237);
    registerEntity("icirc",  238);
    registerEntity("iuml",   239);
    registerEntity("eth",    240);
    registerEntity("ntilde", 241);
    registerEntity("ograve", 242);
    registerEntity("oacute", 243);
    registerEntity("ocirc",  244);
    registerEntity("otilde", 245);
    registerEntity("ouml",   246);
    registerEntity("divide", 247);
    registerEntity("oslash", 248);
    registerEntity("ugrave", 249);
    registerEntity("uacute", 250);
    registerEntity("ucirc",  251);
    registerEntity("uuml",   252);
    registerEntity("yacute", 253);
    registerEntity("thorn",  254);
    registerEntity("yuml",   255);
  };

  /**
   * Called with pos just past '&'. A '&' not followed by a letter returns '&', so only the
   * ampersand is written and the bytes after it are parsed as usual.
   */
  private final int readEntity() {
    int code = -1;
    int startPos = pos;

    int ch;
    if (!super.isLetter(super.peek())) {
      return '&';
    }
    while ((ch = super.next()) != -1) {
      if (!super.isLetter(ch)) break;
    }

    int terminator = ch;
    // The terminator has already been consumed, hence the minus one. Example: for "amp;", pos
    // advances by 4 and len is 3, giving "amp".
    int len = pos - startPos - 1;
    String entity = new String(buffer, startPos, len);
    Character n = (Character)entities.get(entity);
    if (n != null) code = n.charValue();
    else {
      entity = entity.toLowerCase();
      n = (Character)entities.get(entity);
      if (n != null) code = n.charValue();
    }

    // don't intercept non-entity terminators
    if (terminator != ';') super.unread();

    // an unknown name is passed in raw
    if (code == -1) {
      // An unknown name rewinds to just after '&' and returns '&', so the name is then written as
      // ordinary text.
      pos = startPos;
      code = '&';
    }

    return code;
  }

  /**
   * Only decimal digits are accumulated. Example: "&#169;" gives 169, and a missing ';' leaves the
   * next byte unread for parse.
   */
  private final int readNumericEntity() {
    int code = 0;
    assertTrue(super.next() == '#');

    int ch;
    while (super.isDigit(ch = super.next())) {
      code = code * 10 + (ch - '0');
    }

    // don't intercept non-entity terminators
    if (ch != ';') super.unread();

    return code;
  }

  /**
   * Loops over key[=value] pairs until the key scan stops immediately at '>', leaving '>' for
   * parse to consume. A null node still has its attributes read, so the input stays aligned.
   */
  private final void readAttributes(Node node) {
    while (true) {
      super.skipSpaces();

      String key, value;

      int startPos = pos;

      int ch;
      while ((ch = super.next()) != -1) {
	if (ch == '>') break;
	else if (ch == ' ' || ch == '=' || ch == '\n' || ch == '\t' || ch == 0xA0) break;
	else continue;
      }

      super.unread();

      // An empty key means the scan stopped at once, normally on the '>', which ends the attribute
      // list.
      if (startPos == pos) key = null;
      else key = super.substring(buffer, startPos, pos - startPos);

      super.skipSpaces();
      if (key == null) break;
      else if (super.peek() == '=') {
	next();
	super.skipSpaces();

	// read value

	// determine delimited?
	if (((ch = next()) == '\'') || (ch == '"')) {
	  // Quoted value: it runs to the matching quote or to a '>', and the closing byte is excluded
	  // by the minus one at the substring below.
	  int quote = ch;
	  startPos = pos;

	  while ((ch = next()) != -1) {
	    if (ch == quote) break;
	    else if (ch == '>') break;
	    else continue;
	  }
	}
	else {
	  // unquoted string (unreliable!)
	  // stop scanning at whitespace or tag terminator
	  super.unread();
	  // Unquoted value: it runs to whitespace or '>'. Example: "width=100>" gives key "width" and
	  // value "100", with the '>' unread.
	  startPos = pos;

	  while ((ch = next()) != -1) {
	    if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '>') {
	      break;
	    }
	    else continue;
	  }
	}

	// Input that ends inside a value stops the loop without storing that attribute.
	if (ch == -1) break;
	else {
	  // interpret string
	  value = new String(buffer, startPos, pos - startPos  - 1);

	  // A value cut off by '>' gives the '>' back so that the tag still terminates.
	  if (ch == '>') super.unread();
	}
      }
      else value = new String("true");

      // update node
      if (node != null) node.setAttribute(key, value);
    } // while
  }


  // collapses whitespace, decodes entities and records tag nodes
  // while compacting the text content into the buffer
  public final void parse() {
    int ch;
    // Output goes into the buffer being read. Each consumed byte or sequence yields at most one
    // output byte, so out_pos never passes pos and unread input is never overwritten.
    int out_pos = 0;	// write position of output buffer
    Context scope = null;
    boolean spaceEncountered = false;
    // Becomes true once a byte is written and is cleared by each accepted block tag; while it is
    // false, spaces are dropped, which strips leading whitespace after block tags.
    boolean blockTagEncountered = false;

    scan:
    while ((ch = super.next()) != -1) {
      switch (ch) {
      // Outside preformatted text '\r' and '\n' become spaces and fall through to the space rule;
      // inside it they are written as they are.
      case '\r':
	ChipController.debugLog("\\r encountered");
      case 0xa:
	// handle preformatted text
	if (inPreformatted == false) ch = ' ';
      case ' ':
	// Example: "a  b" outside preformatted text keeps the first space and drops the second,
	// because spaceEncountered is already set.
	if (!inPreformatted && (blockTagEncountered == false || spaceEncountered)) {
	  continue; // skip extraneous spaces
	}
	spaceEncountered = true;
	break;

      case '<': {
	boolean terminated;

	if (super.peek() == '/') {
	  // consume the terminator for tag name
	  next();
	  terminated = true;
	} else {
	  terminated = false;
	}

	// 1. read the tag name if possible
	String tagName = readTagName();
	if (tagName == null) {
	  // we can't parse, so pass it in raw
	  if (terminated) super.unread();
	  ch = '<';
	  break;
	}

	Context tag = Context.forName(tagName);

	// 2. accept tag
	Node node = null;
	// A rejected tag adds no node, though its attributes or end text are still skipped below.
	if (updateTagStack(tag, terminated, out_pos)) {
	  // drop a line feed written just before a closing container tag
	  if (terminated && tag.isContainer && scope == null && out_pos > 0 && buffer[out_pos - 1] == 0xA) {
	    out_pos--;
	  }

	  // 3. add as a Node
	  if (terminated == false) // significant start tag
	    node = doc.addStartNode(tag, out_pos);
	  else node =  doc.addEndNode(tag, out_pos);

	  // Remembers that the last thing handled was an accepted tag; the line-feed drop above and
	  // the id 131 check below both read it.
	  scope = tag;

	  if (tag.isBlock) blockTagEncountered = false;
	}


	// 4. read any attributes in tag
	if (terminated == false) {
	  readAttributes(node);
	}
	else super.skipUntil('>');

	// Both attribute reading and skipUntil stop on the '>' without consuming it.
	next(); // skip past tag-terminator

	// 5. skip a line feed right after an opening block container tag
	if (!terminated && tag.isContainer && tag.isBlock && super.peek() == 0xa) {
	  next();
	}

	if (scope != null && scope.id == 131) {
	  // the rest of the input is taken over unparsed
	  // compress buffer
	  System.arraycopy(buffer, pos, buffer, out_pos, bodyEnd - pos);
	  out_pos += bodyEnd - pos;
	  break scan;
	}

	// Tags are not text, so the next space is treated as the first one after the tag.
	spaceEncountered = false;
	continue;
      }
      case '&':
	if ((ch = super.peek()) == '#') {
	  // Both entity readers return one character code, which is written as a single byte below.
	  ch = readNumericEntity();
	} else {
	  ch = readEntity();
	  if (ch == -1) {
	    continue;
	  }
	}
	spaceEncountered = false;
	break;

      case 0xA0:
	ch = ' ';
	if (!inPreformatted && (blockTagEncountered == false || spaceEncountered)) {
	  continue; // skip extraneous spaces
	}
	spaceEncountered = true;
	break;

      default:
	spaceEncountered = false;
	break;
      }

      // Reached only for a byte that is about to be written, so scope and the block flag track
      // whether text followed the last tag.
      scope = null;
      blockTagEncountered = true;

      // append character
      buffer[out_pos++] = (byte)ch;
    }

    // Containers still open at end of input get end nodes at the final offset, so each container
    // start node has a matching end.
    if (openTags.size() > 0) {
      int size = openTags.size();

      while (size-- > 0) {
	Context c = (Context)openTags.pop();
	doc.addEndNode(c, out_pos);
      }
    }
    
    openTags = null; // release

    // Trims the buffer to the compacted length, so the Document's source holds only the written
    // bytes.
    if (buffer.length != out_pos) {
      byte[] b = new byte[out_pos];
      System.arraycopy(buffer, 0, b, 0, out_pos);
      buffer = b;
    }

    doc.setSource(buffer);
  }

  public HtmlParser(InputStream in, Document doc) {
    super(in);

    this.doc = doc;

    try {
      // Any Exception, including one from assertTrue, goes to ChipController.printError, and the
      // Document keeps the nodes added before the failure.
      parse();
    }
    catch (Exception e) {
      ChipController.printError(e);
    }
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The cast to T is erased, so any Throwable is thrown as it is without a throws clause; the
    // return type only lets callers write throw sneakyThrow(t).
    throw (T) t;
  }
}
