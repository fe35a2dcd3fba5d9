/*
 * Holds one loaded page as a list of start and end nodes whose positions are byte offsets into
 * sourceBytes, together with page colors, named elements and a lazily computed title. The String
 * and URL constructors fill it by running HtmlParser or PlainTextLoader, which call back into
 * addStartNode, addEndNode and setSource. After loading, applyBodyAttributes reads colors from the
 * first body node. Static tables map tag ids to TextStyle handlers and color names to Colors.
 * getTitle and getAnchors scan the node list once and cache their result.
 */
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

public class Document {
  /**
   * Identity used by equals; while it is null a Document equals only itself.
   */
  public String documentId;
  /**
   * The bytes that node positions index into; for parsed HTML this is HtmlParser's compacted
   * output, not the raw input.
   */
  public byte[] sourceBytes;
  /**
   * Nodes in the order they were added; each position is a byte offset into sourceBytes, and
   * getNodeLength measures the span between neighbours.
   */
  public Vector nodes;
  public String title;
  /**
   * Toggled by addNode: set by a start node with tag id 132 and cleared only by an end node with
   * that id.
   */
  public boolean inPreformatted = false;
  /**
   * Cache behind getAnchors; null means it has not been built yet.
   */
  public Vector namedNodes = null;
  public URL baseUrl;
  /**
   * Maps a name to a Vector of Nodes registered under it; the String and URL constructors allocate
   * it, the no-argument constructor does not.
   */
  public Hashtable namedElements;

  public String backgroundImage;
  public Color bgColor;
  public Color textColor;

  public Color linkColor;
  public Color visitedLinkColor;
  public Color activeLinkColor;

  /**
   * Indexed by Context id and filled by the static block; unregistered ids hold null, which
   * createNode passes on as the handler. An id of 256 or more would fall outside the array.
   */
  public final static TextStyle[] tagHandlers = new TextStyle[256];

  /**
   * Resolves the name to its Context at class load, so a later lookup is a plain array index.
   */
  private static void registerTagHandler(String tagName, TextStyle tagHandler) {
    Context tag = Context.forName(tagName);
    tagHandlers[tag.id] = tagHandler;
  }

  /**
   * Example: "ff8000" parses to 0xFF8000, which Color reads as red 255, green 128, blue 0. Non-hex
   * digits throw NumberFormatException; every caller catches it, so the color keeps its previous
   * value.
   */
  private final Color parseHexColor(String raw) {
    int rgb = Integer.parseInt(raw, 16);
    return new Color(rgb);
  }

  /**
   * Keys are lower case; getNamedColor lowercases its argument before the lookup.
   */
  public final static Hashtable namedColors = new Hashtable();

  static {
    registerTagHandler("a", new ScopedTag(""));
    registerTagHandler("br", new SpacingTag("break=0"));
    registerTagHandler("p", new SpacingTag(null));
    registerTagHandler("center", new SpacingTag("align=c, break=0"));
    registerTagHandler("h1", new SpacingTag("style=b, size=24"));
    registerTagHandler("h2", new SpacingTag("style=b, size=20"));
    registerTagHandler("h3", new SpacingTag("style=b, size=18"));
    registerTagHandler("h4", new SpacingTag("style=b, size=16"));
    registerTagHandler("h5", new SpacingTag("style=b, size=14"));
    registerTagHandler("h6", new SpacingTag("style=b, size=12"));
    registerTagHandler("title",new TextStyle("render=false"));
    registerTagHandler("head",new TextStyle(null));
    registerTagHandler("address", new SpacingTag("break=0, style=i, size=14"));
    registerTagHandler("b",new TextStyle("style=b"));
    registerTagHandler("body",new TextStyle("style=p, size=14"));
    registerTagHandler("cite",new TextStyle("style=i"));
    registerTagHandler("var",new TextStyle("style=i"));
    registerTagHandler("code",new TextStyle("style=pf, size=14"));
    registerTagHandler("em",new TextStyle("style=i"));
    registerTagHandler("i",new TextStyle("style=i"));
    registerTagHandler("pre",new SpacingTag("style=fp, wrap=not, align=l, size=14"));
    registerTagHandler("samp",new TextStyle("style=pf, size=14"));
    registerTagHandler("strong",new TextStyle("style=b"));
    registerTagHandler("tt",new TextStyle("style=fp, size=14"));
    registerTagHandler("u",new TextStyle("style=u"));
    registerTagHandler("blockquote", new SpacingTag("break=0, leftmargin=+35"));
    registerTagHandler("q", new SpacingTag("break=0, leftmargin=+35"));
    registerTagHandler("plaintext",new TextStyle("style=pf, size=14, wrap=not"));

    namedColors.put("black", new Color(0, 0, 0));
    namedColors.put("silver", new Color(192, 192, 192));
    namedColors.put("gray", new Color(128, 128, 128));
    namedColors.put("white", new Color(255, 255, 255));
    namedColors.put("maroon", new Color(128, 0, 0));
    namedColors.put("red", new Color(255, 0, 0));
    namedColors.put("purple", new Color(128, 0, 128));
    namedColors.put("fuchsia", new Color(255, 0, 255));
    namedColors.put("green", new Color(0, 128, 0));
    namedColors.put("lime", new Color(0, 255, 0));
    namedColors.put("yellow", new Color(255, 255, 0));
    namedColors.put("navy", new Color(0, 0, 128));
    namedColors.put("blue", new Color(0, 0, 255));
    namedColors.put("teal", new Color(0, 128, 128));
    namedColors.put("aqua", new Color(0, 255, 255));
  }

  /**
   * Case-insensitive, so "Navy" finds the "navy" entry; an unknown name returns null.
   */
  public static synchronized Color getNamedColor(String name) {
    return (Color)namedColors.get(name.toLowerCase());
  }

  /**
   * Only resets source, title and nodes; the other constructors also create namedElements and load
   * the input.
   */
  public Document() {
    clear();
  }

  /**
   * Returns the same Vector that addNamedElement appends to, so later additions show up in it;
   * null for a null or unregistered name.
   */
  public final synchronized Vector getElementsByName(String name) {
    if (name != null) return (Vector)namedElements.get(name);
    else return null;
  }

  /**
   * Duplicate names accumulate in insertion order rather than replacing each other; a null name is
   * ignored.
   */
  public final synchronized void addNamedElement(String name, Node e) {
    if (name == null) return;

    Vector v = (Vector)namedElements.get(name);
    if (v == null) {
      v = new Vector();
      v.addElement(e);
      namedElements.put(name, v);
    }
    else v.addElement(e);
  }

  public final Color getActiveLinkColor() { return activeLinkColor; }
  public final Color getVisitedLinkColor() { return visitedLinkColor; }
  public final Color getLinkColor() { return linkColor; }
  public final Color getTextColor() { return textColor; }
  public final Color getBgColor() { return bgColor; }
  public final String getBackgroundImage() { return backgroundImage; }

  /**
   * Only the first node whose tag equals the body Context is read; the break skips any later ones.
   * Each color attribute starting with '#' is parsed as hex; any other value goes through
   * getNamedColor, so an unknown name sets that color to null.
   */
  public final synchronized void applyBodyAttributes() {
    // search document for BODY tag

    Context body = Context.forName("body");

    int len = nodes.size();
    for (int i=0; i < len; i++) {
      Node n = (Node)nodes.elementAt(i);
      if (n.tag.equals(body)) {
	// extract color data
	
	String bg = n.getAttribute("background");
	// Stored as raw attribute text, not resolved against baseUrl.
	if (bg != null) backgroundImage = bg;

	String bgcolor = n.getAttribute("bgcolor");
	// Example: bgcolor="#0000ff" parses "0000ff" to blue, while bgcolor="Teal" is looked up by
	// name.
	if (bgcolor != null && bgcolor.length() > 0) {
	  char ch = bgcolor.charAt(0);
	  if (ch == '#') {
	    try {
	      bgColor = parseHexColor(bgcolor.substring(1));
	    } catch (NumberFormatException nfe) {}
	  }
	  else {
	    bgColor = getNamedColor(bgcolor);
	  }
	}

	String text = n.getAttribute("text");
	if (text != null && text.length() > 0) {
	  char ch = text.charAt(0);
	  if (ch == '#') {
	    try {
	      textColor = parseHexColor(text.substring(1));
	    } catch (NumberFormatException nfe) {}
	  }
	  else {
	    textColor = getNamedColor(text);
	  }
	}

	String link = n.getAttribute("link");
	if (link != null && link.length() > 0) {
	  char ch = link.charAt(0);
	  if (ch == '#') {
	    try {
	      linkColor = parseHexColor(link.substring(1));
	    } catch (NumberFormatException nfe) {}
	  }
	  else {
	    linkColor = getNamedColor(link);
	  }
	}

	String vlink = n.getAttribute("vlink");
	if (vlink != null && vlink.length() > 0) {
	  char ch = vlink.charAt(0);
	  if (ch == '#') {
	    try {
	      visitedLinkColor = parseHexColor(vlink.substring(1));
	    } catch (NumberFormatException nfe) {}
	  }
	  else {
	    visitedLinkColor = getNamedColor(vlink);
	  }
	}

	String alink = n.getAttribute("alink");
	if (alink != null && alink.length() > 0) {
	  char ch = alink.charAt(0);
	  if (ch == '#') {
	    try {
	      activeLinkColor = parseHexColor(alink.substring(1));
	    } catch (NumberFormatException nfe) {}
	  }
	  else {
	    activeLinkColor = getNamedColor(alink);
	  }
	}

	// skip past duplicate body tags
	break;
      }
    }
  }

  /**
   * Linear search of getAnchors with a case-insensitive name match; returns the first match's byte
   * offset into the source, or -1 for a null or unknown name.
   */
  public final synchronized int getReferencePos(String urlName) {
    ChipController.debugLog("Document::getReferencePos (String url=" + urlName + ")");

    if (urlName != null) {
      ChipController.debugLog("Looking for reference pos for " + urlName + "...");

      int pos = -1;

      Vector v = getAnchors();

      ChipController.debugLog("Note: This document contains " + v.size() + " name=#... references");

      for(int i=0; i < v.size(); i++) {
	Node n = (Node)v.elementAt(i);
	String n_name = n.getAttribute("name");

	if (urlName.equalsIgnoreCase(n_name)) {
	  pos = n.position;
	  break;
	}
      }

      return pos;
    }
    else return -1;
  }

  /**
   * createNode returns null for id 0; addNode then records nothing, and null is returned.
   */
  public final synchronized Node addStartNode(Context tag, int position) {
    return addNode(createNode(tag, position, false), position);
  }

  // the node class depends on the tag id
  public final Node createNode(Context tag, int position, boolean closing) {
    // Ids without a case fall to DecoratedBox with whatever handler is registered, possibly null;
    // ids 42 and 181 share one Block construction.
    switch (tag.id) {
      case 0: return null;
      case 10: return new AnchorElement(tag, position, closing, tagHandlers[tag.id]);
      case 12: {
	Node area = new AreaElement(tag, position, closing);
	if (ChipController.debugEnabled) ChipController.debugLog("AREA element encountered:");
	return area;
      }
      case 40: return new InheritIndentBlock(tag, position, closing);
      case 42:
      case 181: return new Block(tag, position, closing, 0, 0);
      case 43: return new ListItem(tag, position, closing);
      case 44: return new IndentBlock(tag, position, closing);
      case 60: return new FontElement(tag, position, closing, null);
      case 78: return new BreakElement(tag, position, closing);
      case 81: return new ImageHolder(tag, position, closing);
      case 100: return new OrderedList(tag, position, closing);
      case 110: {
	Node map = new MapElement(tag, position, closing);
	if (ChipController.debugEnabled) ChipController.debugLog("MAP element encounered");
	return map;
      }
      case 120: return new RuleElement(tag, position, closing);
      default: return new DecoratedBox(tag, position, closing, tagHandlers[tag.id]);
    }
  }

  /**
   * Like addStartNode, but builds the node in its closing form.
   */
  public final synchronized Node addEndNode(Context tag, int position) {
    return addNode(createNode(tag, position, true), position);
  }

  public final synchronized void setBaseUrl(URL reference) {
    baseUrl = reference;
  }

  public final synchronized URL getBaseUrl() {
    return baseUrl;
  }

  /**
   * Text that begins with "<html>" in any letter case is parsed as HTML from its default-charset
   * bytes; any other text becomes the source verbatim, with a single plaintext start node at
   * offset 0. Both paths then apply body colors, and checked exceptions escape unchecked through
   * sneakyThrow.
   */
  public Document(String plainText) {
    this();

    try {
      namedElements = new Hashtable();

      // regionMatches returns false for text shorter than six characters, so such text takes the
      // plain-text path.
      if (plainText.regionMatches(true, 0, "<html>", 0, 6)) {
	InputStream stream = new ByteArrayInputStream(plainText.getBytes());
	setBaseUrl(null);

	try {
	  new HtmlParser(stream, this);
	}
	finally {
	  stream.close();
	}

	// HtmlParser reports errors itself instead of throwing, so an empty node list is the only sign
	// here that parsing produced nothing.
	if (getNodes().size() == 0) throw new Exception("Source format is not HTML");
      }
      else {
	setBaseUrl(baseUrl);
	setSource(plainText);
	addStartNode(Context.forName("plaintext"), 0);
      }

      applyBodyAttributes();	  
    }
    catch (Throwable t) { throw sneakyThrow(t); }
  }

  /**
   * HTML and image content types count as HTML, and text/plain does not. For any other header it
   * opens a second connection and guesses the type from the leading bytes, throwing when the guess
   * is null or unsupported. These connections are separate from the stream the constructor parses.
   */
  private final boolean isHtmlContent(URL url) {
    try {
      // Lowercased so that the prefix tests also match headers such as "Text/HTML; charset=utf-8".
      String contentType = url.openConnection().getContentType().toLowerCase();

      ChipController.debugLog(contentType);

      boolean isHTML = false;

      if(contentType.startsWith("text/html")) {
	isHTML = true;
      }
      else if(contentType.startsWith("text/plain")) {
	isHTML = false;
      }
      else if (contentType.startsWith("image/")) {
	isHTML = true;
      }
      else {
	ChipController.debugLog("Trying to guess content type from stream bytes...");

	InputStream stream = url.openConnection().getInputStream();
	try {
	  contentType = URLConnection.guessContentTypeFromStream(stream);
	}
	finally {
	  stream.close();
	}

	ChipController.debugLog(contentType);

	if (contentType == null) {
	  // the format can't be determined
	  throw new Exception("Documents of this type " + contentType + " cannot be displayed");
	}
	else {
	  contentType = contentType.toLowerCase();
	  if (contentType.startsWith("text/html")) {
	    isHTML = true;
	  }
	  else if (contentType.startsWith("text/plain")) {
	    isHTML = false;
	  }
	  else if (contentType.startsWith("image/")) {
	    isHTML = true;
	  }
	  else {
	    // we don't understand the format
	    throw new Exception("Documents of this type " + contentType + " cannot be displayed");
	  }
	}
      }

      return isHTML;
    }
    catch (Throwable t) { throw sneakyThrow(t); }
  }

  /**
   * The URL is used only as the base URL and for content-type detection; the given stream is what
   * gets parsed, and it is closed whether or not loading succeeds.
   */
  public Document(URL reference, InputStream stream) {
    this();

    try {
      namedElements = new Hashtable();

      // These colors start from null so that applyBodyAttributes sets them only from this page.
      backgroundImage = null;
      linkColor = null;
      textColor = null;
      bgColor = null;

      try {
	setBaseUrl(reference);

	boolean isHTML = isHtmlContent(reference);
	ChipController.debugLog("IsHTML=" + isHTML);

	if (isHTML) {
	  // HtmlParser does all its work in its constructor, calling back into addStartNode,
	  // addEndNode and setSource on this Document.
	  new HtmlParser(stream, this);
	}
	else {
	  new PlainTextLoader(stream, this);
	}

	ChipController.debugLog("Document parsed successfully");
      }
      finally {
	stream.close();
      }

      if (getNodes().size() == 0) throw new Exception("Format of source is not HTML or ASCII text");

      applyBodyAttributes();	  
    }
    catch (Throwable t) { throw sneakyThrow(t); }
  }

  /**
   * Encodes with the platform default charset; node offsets count these bytes, not characters.
   */
  public final void setSource(String plainText) {
    this.sourceBytes = plainText.getBytes();
  }

  public final void setSource(byte[] bytes) {
    this.sourceBytes = bytes;
  }

  /**
   * Reuses the existing Vector, so any reference already obtained from getNodes sees it emptied.
   */
  public final void clear() {
    sourceBytes = null;
    title = null;

    if (nodes == null) nodes = new Vector();
    else nodes.setSize(0);
  }

  /**
   * title is set to "" before the scan, so a document without a title caches the empty string.
   * Otherwise the result is the source bytes between the first title start node and the next title
   * end node. Example: a start at 10 and an end at 17 give the 7 bytes from 10 to 16.
   */
  public final String getTitle() {
    if (title != null) return title;
    else {
      if (nodes == null) return "";

      Context title_tag = Context.forName("title");

      int len = nodes.size();
      int startPos=-1;

      title = "";

      for (int i=0; --len >= 0; i++) {
	Node e = (Node)nodes.elementAt(i);
	// Compares Contexts by reference, so this matches only when forName returned the identical
	// object.
	if (e.tag == title_tag) {
	  if (!e.endTag) startPos = e.position;
	  else {
	    if (startPos != -1) title = new String(sourceBytes, startPos, e.position - startPos);
	    break;
	  }
	}
      }

      return title;
    }
  }

  public final byte[] getSource() { return sourceBytes; }

  /**
   * Built on the first call from start nodes with tag id 10 and a non-empty name attribute, then
   * cached; nodes added later are not included until namedNodes is set back to null.
   */
  public final Vector getAnchors() {
    if (namedNodes == null) {
      Vector v = new Vector();

      for (int i=0; i < nodes.size(); i++) {
	Node n = (Node)nodes.elementAt(i);
	if (n.tag.id == 10 && !n.endTag) {
	  String name = n.getAttribute("name");
	  if (name != null && name.length() > 0) {
	    v.addElement(n);
	  }
	}
      }

      namedNodes = v;
    }

    return namedNodes;
  }

  /**
   * Returns the href of the first node with tag id 21, or null when there is none; the attribute
   * itself may also be null.
   */
  public final String getBaseHref() {
    int items = nodes.size();
    if (items > 0) {
      for (int i=0; i < items; i++) {
	Node n = (Node)nodes.elementAt(i);
	if (n.tag.id == 21) {
	  return n.getAttribute("href");
	}
      }

      return null;
    }
    else return null;
  }

  /**
   * A node spans from its own offset to the next node's offset, and the last node reaches the end
   * of the source. Example: offsets 0 and 5 with a 12-byte source give lengths 5 and 7. Needs
   * sourceBytes set and a valid index.
   */
  public final int getNodeLength(int index) {
    int byte_pos = ((Node)nodes.elementAt(index)).position;
    int next_pos = (index < nodes.size() - 1) ? ((Node)nodes.elementAt(index + 1)).position : sourceBytes.length;
    return next_pos - byte_pos;
  }

  public final Vector getNodes() { return nodes; }

  /**
   * Documents with the same non-null documentId are equal; without an id only the same instance
   * is.
   */
  public final boolean equals(Object o) {
    if (!(o instanceof Document) || documentId == null) return o == this;
    Document d = (Document)o;
    return documentId.equals(d.documentId);
  }

  /**
   * Overwrites the node's position with the given offset before appending it; a null node is
   * skipped and returned unchanged.
   */
  public final Node addNode(Node node, int position) {
    if (node != null) {
      final short tagId = node.tag.id;

      if (inPreformatted) {
	if (tagId == 132 && node.endTag) {
	  inPreformatted = false;
	}
      } else {
	if (tagId == 132) {
	  inPreformatted = true;
	}
      }

      node.position = position;
      nodes.addElement(node);
    }
    return node;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The cast to T is erased at run time, so it never fails and t is thrown as it is; the
    // RuntimeException return type only lets callers write throw sneakyThrow(t).
    throw (T) t;
  }
}
