import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;

/**
 * Double-buffered canvas of 5 lines by 74 monospaced columns with an XOR-drawn cursor. XOR drawn
 * twice restores the background, so cursorDrawn must match what is in the buffer or a stale box
 * remains.
 */
public class MemoryViewCanvas extends java.awt.Canvas
    implements java.awt.event.FocusListener {
  public Dimension canvasSize;
  public int lineHeight, charWidth;
  public int charAscent;
  public java.awt.Image buffer;
  public int cursorX;
  public int cursorY;
  public boolean cursorDrawn;
  public boolean focused;
  public CanvasMouseListener mouseHandler;

  /** Prevent flicker by overriding update() and going directly to paint() */
  public final void update(java.awt.Graphics g) {
    paint(g);
  }

  /** Helper function that calls handleClick, ignoring any error */
  private final void handleMouseSafely(
    java.awt.event.MouseEvent e) {
    try {
      handleClick(e);
    }
    catch (Throwable excep) {
    }
  }

  /** Set cursor x and y co-ordinates */
  public final void setCursor(int column, int line) {
    // Redraws only on a change of position; the buffer must already exist.
    if (column != cursorX || line != cursorY) {
      java.awt.Graphics g = buffer.getGraphics();
      hideCursor(g);
      cursorX = column;
      cursorY = line;
      showCursor(g);
      g.dispose();
    }
  }

  /** Constructs a memory view canvas */
  public MemoryViewCanvas() {
    canvasSize = new Dimension(0, 0);
    cursorX = 6;
    cursorY = 1;
    cursorDrawn = false;
    focused = false;
    mouseHandler = new CanvasMouseListener(this);
    initComponents();
  }

  /** Write the given string onto the corresponding line of the 
  * buffer and update the displayed image. The font must be a 
  * fixed-width font.
  */
  public final void writeLine(String text, int line) {
    if (buffer == null)
      createBuffer();
    java.awt.Graphics g = buffer.getGraphics();
    // The cursor is hidden first because clearing the line would erase the box while cursorDrawn
    // stays true, and the next XOR would paint a stale box.
    hideCursor(g);
    // Clear this line
    if (line == 0)
      g.setColor(SystemColor.control);
    else
      g.setColor(getBackground());
    // Clears the full 74 columns; with charWidth 7 that is 518 pixels.
    g.fillRect(
      0,
      line * lineHeight,
      charWidth * 74,
      lineHeight);
    // Draw text
    if (line == 0)
      g.setColor(SystemColor.controlText);
    else
      g.setColor(getForeground());
    g.drawString(
      text,
      0,
      line * lineHeight + charAscent);
    // Send update event
    repaint(
      0,
      line * lineHeight,
      charWidth * 74,
      lineHeight);
    // Redraws the cursor after the text so it sits on top.
    showCursor(g);
    g.dispose();
  }

  /** Private initialisation method */
  private final void initComponents() {
    // Errors are swallowed; if font setup fails, charWidth, lineHeight and canvasSize stay zero.
    try {
      this.setName("MemViewCanvas");
      this.setSize(560, 375);
      this.addListeners();
      initFontSafely();
    }
    catch (Throwable exception) {
    }
  }

  /** Override paint method */
  public final void paint(java.awt.Graphics g) {
    if (buffer == null)
      createBuffer();
    g.drawImage(buffer, 0, 0, null);
  }

  /** Handle click */
  public final void handleClick(java.awt.event.MouseEvent e) {
    // Taking focus triggers focusGained, which draws the cursor.
    e.consume();
    requestFocus();
  }

  /** Initialise font */
  public final void initFont() {
    java.awt.Font font =
    new java.awt.Font("Monospaced", 0, 12);
    this.setFont(font);
    java.awt.FontMetrics metrics =
      this.getFontMetrics(font);
    charAscent = metrics.getAscent();
    metrics.getDescent();
    metrics.getLeading();
    // Adds a two-pixel gap per line; a font height of 15 gives 17, so the view is 85 pixels tall.
    lineHeight =
      metrics.getHeight() + 2;
    charWidth = metrics.charWidth('A');
    int viewHeight = 5 * lineHeight;
    int viewWidth = 74 * charWidth;
    // Set the size of this panel to 5 lines by 74 columns
    setSize(viewWidth, viewHeight);
    canvasSize = new Dimension(viewWidth, viewHeight);
    addFocusListener(this);
  }

  /** Creates the off-screen buffer if it does not exist yet */
  public final void createBuffer() {
    // Buffer already exists
    if (buffer != null)
      return;
    // Get component's size in pixels
    int width = canvasSize.width;
    int height = canvasSize.height;
    // Routine image manipulation
    java.awt.Frame ownerFrame = new java.awt.Frame();
    ownerFrame.addNotify();
    java.awt.Font font =
      new java.awt.Font("Monospaced", 0, 12);
    ownerFrame.setFont(font);
    buffer = ownerFrame.createImage(width, height);
    java.awt.Graphics g = buffer.getGraphics();
    g.setColor(getBackground());
    g.fillRect(0, 0, width, height);
    // Draws the cursor only if the canvas already has focus.
    showCursor(g);
    g.setColor(getForeground());
    g.dispose();
    // Tear down the owner frame
    ownerFrame.dispose();
    requestFocus();
  }

  /** Test if this component can be traversed by using tab */
  public final boolean isFocusTraversable() {
    return true;
  }

  /** Internal method to add the listeners */
  private final void addListeners() {
    addMouseListener(mouseHandler);
  }

  /** Getter for the preferred size */
  public final Dimension getPreferredSize() {
    return canvasSize;
  }

  /** Getter for the minimum size */
  public final Dimension getMinimumSize() {
    return canvasSize;
  }

  /** Getter for the cursor position */
  public final Point getCursorPosition() {
    return new Point(cursorX, cursorY);
  }

  /** Convert a pixel co-ordinate to a character cell co-ordinate */
  public final Point pointToCell(Point p) {
    // Integer division picks the cell; with charWidth 7 and lineHeight 17, pixel (20, 40) maps to
    // cell (2, 2).
    int x = p.x / charWidth;
    int y = p.y / lineHeight;
    return new Point(x, y);
  }

  /** Implement interface FocusListener's method */
  public final void focusGained(FocusEvent e) {
    // The focused flag stops a second focus event from XOR-erasing the cursor; the buffer must
    // already exist.
    if (!focused) {
      focused = true;
      if (cursorDrawn)
        return;
      cursorDrawn = true;
      java.awt.Graphics g = buffer.getGraphics();
      g.setColor(getBackground());
      g.setXORMode(Color.red);
      g.fillRect(
        cursorX * charWidth,
        cursorY * lineHeight,
        charWidth,
        lineHeight);
      repaint(
        cursorX * charWidth,
        cursorY * lineHeight,
        charWidth,
        lineHeight);
      g.setPaintMode();
      g.setColor(getForeground());
      g.dispose();
    }
  }

  /** Implement interface FocusListener's method */
  public final void focusLost(FocusEvent e) {
    // Mirrors focusGained; the cursor is erased only if it is currently drawn.
    if (focused) {
      focused = false;
      if (!cursorDrawn)
        return;
      cursorDrawn = false;
      java.awt.Graphics g = buffer.getGraphics();
      g.setColor(getBackground());
      g.setXORMode(Color.red);
      g.fillRect(
        cursorX * charWidth,
        cursorY * lineHeight,
        charWidth,
        lineHeight);
      repaint(
        cursorX * charWidth,
        cursorY * lineHeight,
        charWidth,
        lineHeight);
      g.setPaintMode();
      g.setColor(getForeground());
      paint(g);
      g.dispose();
    }
  }

  /** Draw the cursor if the canvas has focus */
  private final void showCursor(java.awt.Graphics g) {
    // Does not check cursorDrawn, so callers must hide the cursor first or this XOR erases it.
    if (focused) {
      cursorDrawn = true;
      g.setColor(getBackground());
      g.setXORMode(Color.red);
      g.fillRect(
        cursorX * charWidth,
        cursorY * lineHeight,
        charWidth,
        lineHeight);
      repaint(
        cursorX * charWidth,
        cursorY * lineHeight,
        charWidth,
        lineHeight);
      g.setPaintMode();
      g.setColor(getForeground());
    }
  }

  /** Remove the cursor if it is drawn */
  private final void hideCursor(java.awt.Graphics g) {
    // XORs only when a cursor is drawn, keeping the buffer and the flag in step.
    if (cursorDrawn) {
      cursorDrawn = false;
      g.setColor(getBackground());
      g.setXORMode(Color.red);
      g.fillRect(
        cursorX * charWidth,
        cursorY * lineHeight,
        charWidth,
        lineHeight);
      repaint(
        cursorX * charWidth,
        cursorY * lineHeight,
        charWidth,
        lineHeight);
      g.setPaintMode();
      g.setColor(getForeground());
    }
  }

  /** Helper function that calls initFont, ignoring any error */
  private final void initFontSafely() {
    try {
      initFont();
    }
    catch (Throwable exception) {
    }
  }

  /** Handle a mouse press on the given canvas */
  public static void handleMousePressed(MemoryViewCanvas canvas,
  java.awt.event.MouseEvent mouseEvent) {
    // Entry point for CanvasMouseListener; any error from the click handling is swallowed.
    canvas.handleMouseSafely(mouseEvent);
  }
}
