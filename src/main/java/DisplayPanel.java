/*
 * Shows a rendered document as an AWT panel. The constructor builds a DocumentFormatter for the
 * document, can load a background image and wait for it, and takes the background color from the
 * document or, failing that, from the preferences. Painting either tiles that image under the
 * child components or leaves the work to the normal container paint, and print graphics always
 * take the plain path. Layout goes to the formatter's render, while the updating flag keeps
 * validate, refresh and doLayout from re-entering each other. Size and view queries account for a
 * fixed size, a ScrollPane parent's viewport and scroll position, or a plain parent's insets.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.io.IOException;
import java.net.MalformedURLException;

/* 
 * 
 * HTML document display panel.
 *
 */

public class DisplayPanel extends Panel {
    public transient DocumentManager host;
    /**
     * Created by the constructor for this panel; doLayout hands all layout to its render method.
     */
    public transient DocumentFormatter formatter;
    /**
     * Re-entry guard: while it is true, validate and doLayout return without doing anything.
     */
    public transient boolean updating = false;
    /**
     * When non-null, getViewSize returns it unchanged and getPreferredSize takes its width; null
     * means the size follows the parent.
     */
    public transient Dimension fixedSize;
    /**
     * Stays null when preferences disable images, the document names none, loading throws, or the
     * tracker reports an error; a non-null value selects the tiled paint path.
     */
    public transient Image backgroundImage;
    public transient Color backgroundColor;

    public final boolean hasFixedSize() {
	return (fixedSize == null ? false : true);
    }

    public final void setFixedSize(Dimension size) {
	fixedSize = size;
    }

    /**
     * Tile counts round up so that partial tiles cover the edges: a width of 250 with 100-pixel
     * tiles gives 250/100 = 2, and the remainder of 50 adds a third column. Rows are drawn top to
     * bottom and columns left to right, with no image observer.
     */
    final private void paintBackground(Graphics graphics) {
	if (backgroundImage != null) {

	    /*
	     * Draw background image as tiled texture.
	     *
	     */

	    int w = backgroundImage.getWidth(this), h = backgroundImage.getHeight(this);
	    int hTiles = getSize().width / w;
	    if (getSize().width % w > 0)
		hTiles++;
	    int vTiles = getSize().height / h;
	    if (getSize().height % h > 0)
		vTiles++;	   
	    // The panel's background color shows through any transparent pixels of each tile.
	    Color color = getBackground();
	    for (int r = 0; r < vTiles; r++) {
		int y = r * h;
		for (int c = 0; c < hTiles; c++) 		    
		    graphics.drawImage(backgroundImage, c * w, y, color, null);
	    }
	}
	else { 
	    // Without an image the whole panel is filled with the document or preference color.
	    graphics.setColor(backgroundColor);
	    graphics.fillRect(0, 0, getSize().width, getSize().height);
	}
    }

    final private void paintContents(Graphics graphics) {
	
	// A panel that is detached and not showing paints nothing.
	if (getParent() == null && !isShowing())
	    return;

	/*
	 * Delegate to java.awt.Container if no background image is specified,
	 * otherwise fill in background.
	 *
	 */

	try {
	    // super.paint is skipped on this path, so the children have to be painted explicitly after
	    // the tiles.
	    if (backgroundImage != null) {
		paintBackground(graphics);

		/*
		 * Cycle thru components and draw.
		 *
		 */

		if (getComponentCount() > 0 && isShowing() && getParent() != null)
		    paintComponents(graphics);
	    }
	    else
		super.paint(graphics);
	}
	catch (Exception e) {
	    // Paint failures are reported and swallowed so that they do not reach the AWT paint
	    // caller.
	    ChipController.printError(e);
	}
    }

    final public void paint(Graphics graphics) {
	// Printing skips tiling and uses the plain container paint.
	if (graphics instanceof PrintGraphics)
	    super.paint(graphics);
	else
	    paintContents(graphics);
    }
	    
    /**
     * Scans the children in index order. Only Linkable children without a link and with a non-null
     * name are candidates, matched ignoring case, so "Intro" matches "intro". Returns the first
     * match's location, or null when nothing matches or when an exception is thrown.
     */
    final public Point findAnchor(String name) {
	Point anchor = null;

	try {
	    int count = getComponentCount();
	    for (int i=0; i < count; i++) {
		Component layout_component = getComponent(i);
		if (layout_component instanceof Linkable) {
		    Linkable link = (Linkable)layout_component;
		    if (link.hasLink() || link.getLinkName() == null)
			continue;
		    String anchorName = link.getLinkName();
		    if (anchorName != null && anchorName.equalsIgnoreCase(name)) {
			anchor = layout_component.getLocation();
			break;
		    }
		}
	    }
	}
	catch (Exception e) { }
	return anchor;
    }

    /**
     * Grows the panel first so that the target lies inside it: x = 900 on a 600-wide panel widens
     * it to 900 before scrolling. Nothing happens without a parent, and the scroll itself happens
     * only inside a ScrollPane.
     */
    final public void scrollTo(int x, int y) {
	if (getParent() != null) {
	    if (x > getSize().width)
	        setSize(x, getSize().height);
	    if (y > getSize().height)
	        setSize(getSize().width, y);
	    if (getParent() instanceof ScrollPane)
		((ScrollPane)getParent()).setScrollPosition(x, y);
	}
    }

    public final void validate() {
	ChipController.debugLog("Display.validate()");
	// Forwards to the parent once; a call that arrives while updating is set returns at once,
	// which stops the parent's validation from looping back here.
	if (!updating) {
	    updating = true;
	    if (getParent() != null)
		getParent().validate();
	    updating = false;
	}
    }

    /**
     * Keeps updating set across validation and repaint so that nested validate or doLayout calls
     * become no-ops. Without a parent, the call to its own validate also returns at once, because
     * the flag is already set.
     */
    public final void refresh() {
	ChipController.debugLog("Display.update()");
	updating = true;
	if (getParent() != null)
	    getParent().validate();
	else
	    validate();
	repaint();
	updating = false;
	ChipController.debugLog("Display.update() finished");
    }

    final public void clearAll() {
	ChipController.debugLog("Display::clear()");
	removeAll();
    }

    public final void doLayout() {
	// Rendering is skipped while updating is set or when running on the formatter's own thread, so
	// render is never re-entered from layout.
	if (!updating && Thread.currentThread() != formatter.thread) {
	    updating = true;
	    formatter.render();
	    updating = false;
	}
    }
    
    /*
     * Accessors.
     *
     */

    public final Rectangle getViewRect() {
	// The size comes from getViewSize and the origin from the ScrollPane's scroll position,
	// otherwise (0,0): scrolled to (0,400) with a 500x300 viewport gives Rectangle(0,400,500,300).
	Dimension size = getViewSize();
	int offsetX = 0;
	int offsetY = 0;

	/* 
	 * Get offset from parent.
	 *
	 */

	Container parent = getParent();
	if (parent != null && parent instanceof ScrollPane) {
	    offsetX = ((ScrollPane)parent).getScrollPosition().x;
	    offsetY = ((ScrollPane)parent).getScrollPosition().y;
	}
	return new Rectangle(offsetX, offsetY, size.width, size.height);
    }
    
    public final Dimension getViewSize() {
	Container parent = getParent();
	
	// The checks run in order: fixed size, then ScrollPane viewport, then parent size minus
	// insets, then the panel's own size. A 640x480 plain parent with 10-pixel insets on every side
	// gives 620x460.
	if (hasFixedSize())
	    return fixedSize;
	else if (parent != null) {
	    int width, height;
	    
	    if (parent instanceof ScrollPane) {
		width = ((ScrollPane)parent).getViewportSize().width;
		height = ((ScrollPane)parent).getViewportSize().height; 
	    }
	    else {

		/* 
		 * Subtract the parent's insets.  
		 *
		 */
		width = parent.getSize().width - (parent.getInsets().left + parent.getInsets().right);
		height = parent.getSize().height - (parent.getInsets().top + parent.getInsets().bottom);
	    }
	    return new Dimension(width, height);
	}
	else
	    return getSize();
    }

    /**
     * Starts from the formatter's content size (the Panel default when there is no formatter). A
     * fixed size keeps its width with the content height and ignores insets; otherwise the parent
     * insets are added, so 600x1200 with 5-pixel insets gives 610x1210.
     */
    final public Dimension getPreferredSize() {
        Dimension size;
	if (formatter != null)
	    size = formatter.getSize();
	else
	    size = super.getPreferredSize();

	Container parent = getParent();
	Insets insets = (parent != null ? parent.getInsets() : new Insets(0, 0, 0, 0));

	if (hasFixedSize())
	    return new Dimension(fixedSize.width, size.height);
	else
	    return new Dimension(size.width + insets.left + insets.right,
				 size.height + insets.top + insets.bottom);
    }
    
    final public void setBackground(Color color) {	
	
	/*
	 * Ensures that scroll pane border will always be painted the same color as the window.
	 *
	 */
	
        Component parent = getParent();
	// Mirrors the color to a ScrollPane parent so that its border matches the page.
	if (parent != null && parent instanceof ScrollPane)
	    parent.setBackground(color);
	
	super.setBackground(color);
    }
    
    final public DocumentFormatter getRenderState() {
	return formatter;
    }

    final public DocumentManager getHost() {
        return host;
    }
    
    /**
     * The formatter is created before anything else. If preferences allow it, the background image
     * is loaded and the constructor blocks on the MediaTracker until the image finishes; any
     * failure leaves the image null so that the color path is used.
     */
    public DisplayPanel(Document document, DocumentManager owner) {
    	
	this.host = owner;
	formatter = new DocumentFormatter(this, document);

	/*
	 * Determine background color (image).
	 *
	 */

	if (HelpViewerFrame.preferences.backgroundImages) {
	    String url = document.getBackgroundImage();
	    try {
		backgroundImage = (url != null ? owner.loadImage(url) : null);
	    }
	    catch (MalformedURLException e) {
		backgroundImage = null;
	    }
	    catch (IOException e) { 
		backgroundImage = null;
	    }
	    if (backgroundImage != null) {
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(backgroundImage, 0);
		try {
		    tracker.waitForID(0);
		    if (tracker.isErrorID(0))
			backgroundImage = null;
		}
		catch (Exception e) {
		    backgroundImage = null;
		}
	    }
	}
        backgroundColor = document.getBgColor();
	if (backgroundColor == null)
	    backgroundColor = HelpViewerFrame.preferences.colorSettings.backgroundColor;
	// A panel still in its constructor has no parent, so this call colors only the panel; a
	// ScrollPane gets the color only through a later call.
	setBackground(backgroundColor);
    }
}
