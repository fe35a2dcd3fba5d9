/*
 * Renders an image, or an alt-text box when no image is loaded, as a fixed-size component that may
 * carry a link: an href from the container node, a client map named by usemap, or a server map
 * marked by ismap. The constructor reads attributes and sizes the component, loading the image
 * directly or, when width or height is given, through ImageLoader. Mouse, focus and key handlers
 * track hovering, change cursors and colors, and fire CommandEvents to the host. Clicks, Enter and
 * Space on plain links become ActionEvents that processEvent turns into a host event while the
 * component is disabled.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/*
 *
 * Clickable image component used for anchors, images and image maps.
 *
 */

public class LinkComponent extends Component implements Linkable {

    /**
     * Null until loaded or after a failed load; ImageLoader writes it from another thread while
     * holding this component's lock.
     */
    public transient Image image;
    public transient DisplayPanel page;
    public transient String altText;
    public transient FontMetrics metrics;
    /**
     * Stays 32 only when no width attribute, image size or alt text sets it; for linked components
     * it also includes the border on both sides.
     */
    public transient int width = 32;
    public transient int height = 32;
    /**
     * Read from the border attribute, default 1; it is drawn, and offsets the image, only when
     * hasLink is true.
     */
    public transient int borderWidth = 1;
    /**
     * For linked components this is the container's href; otherwise it is the container's name
     * attribute, which findAnchor matches.
     */
    public transient String name;
    public transient boolean hasLink = false;
    public transient boolean isServerMap = false;
    /**
     * While true, setFont, setBackground and setForeground skip repaint. refresh clears it so that
     * updateColor's setForeground repaints, then leaves it set until the next paint finishes.
     */
    public transient boolean painting = false;
    public transient Color foreground;
    public transient Color background;
    public transient Font font;
    /**
     * Set on mouse entry or focus gain and cleared on exit or focus loss; it selects the active
     * link color.
     */
    public transient boolean hovered = false;
    /**
     * Set only when usemap starts with '#', without that character: "#nav" gives "nav", while
     * "nav" gives null.
     */
    public transient String mapName;
    public transient Vector areas;

    public final static transient Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    public final static transient Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    public final static transient Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    /*
     * Returns the href of the image map area at the given point, or null.
     *
     */

    final private String hrefAt(int x, int y) {
        // Shifts the point into image coordinates: with a border of 1, a click at (11,21) tests
        // (10,20). Areas are tested in stored order and the first that contains the point wins;
        // the result is null with no map or no hit.
        x = x - borderWidth; 
	y = y - borderWidth;
	// The area list is fetched from the document context on first use and then reused.
	if (mapName != null && areas == null)
	    areas = page.getRenderState().getContext().getElementsByName(mapName);
        if (areas != null) {
	    String href = null;
            for (int i=0; i < areas.size(); i++) {
                AreaElement area = (AreaElement)areas.elementAt(i); 
                if (area.contains(x, y)) {
                    href = area.getAttribute("href");
		    break;
		}
	    }
	    return href;
	}
	else
	    return null;
    }

    /*
     * Overridden event handling methods.
     *
     */

    public final void processMouseMotionEvent(MouseEvent event) {
	
	// Works only while hovered. For a client map it switches the cursor and fires a kind-6 event
	// with "Go to" text, or with empty text off any area. For a server map the raw event
	// coordinates are appended: name "map.cgi" at (5,7) gives Go to "map.cgi?5,7".
	if (mapName != null && hovered) {
	    String href = hrefAt(event.getX(), event.getY());
	    if (href != null) {
		setCursor(handCursor); 
		page.getHost().fireEvent(new CommandEvent(this, 6, "Go to \"" + href + '"'));
	    }
	    else {
		setCursor(defaultCursor); 
		page.getHost().fireEvent(new CommandEvent(this, 6, ""));
	    }
	}
	else if (isServerMap) {

	    // Display coords in status window

	    if (hovered && hasLink) {
		setCursor(handCursor); 
		page.getHost().fireEvent(new CommandEvent(this, 6, "Go to \"" + name + "?" + event.getX() + "," + event.getY() + "\""));
	    }
	}
	super.processMouseMotionEvent(event);
    }

    public final void processMouseEvent(MouseEvent event) {
	// Components without a link pass every mouse event through untouched.
	if (!hasLink) {
	    super.processMouseEvent(event);
	    return;
	}
	switch(event.getID()) {
	case MouseEvent.MOUSE_CLICKED:
	    // Plain links become an ActionEvent handled by processEvent. Maps fire a kind-3 event
	    // directly, with the resolved area href or name?x,y, while the component is disabled and
	    // the page shows the wait cursor.
	    if (!isServerMap && mapName == null)
		processEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	    else if (hasLink && hovered) {
		setEnabled(false);
		page.setCursor(waitCursor);
		// Locking the page serializes this dispatch with the same step in other link components.
		synchronized (page) {
		    if (mapName != null) {
			String href = hrefAt(event.getX(), event.getY());
			if (href != null)
			    page.getHost().fireEvent(new CommandEvent(this, 3, href));
		    }
		    else if (isServerMap)
			page.getHost().fireEvent(new CommandEvent(this, 3, name + "?" + event.getX() + "," + event.getY()));
		}
		this.refresh();
		setEnabled(true);
	    }
	    break;
	case MouseEvent.MOUSE_ENTERED:
   	    // Maps also run the motion handler so that the cursor and text reflect the entry point
   	    // without waiting for a move.
   	    hovered = true;
	    refresh();
	    if (mapName != null)
		processMouseMotionEvent(event);
            if (hasLink) {

		// Display link location in status window 

		requestFocus();
		if (mapName == null)
		    page.getHost().fireEvent(new CommandEvent(this, 6, "Go to \"" + name + "\""));
		if (mapName != null)
		    setCursor(handCursor);
	    }
	    break;
	case MouseEvent.MOUSE_EXITED:
   	    hovered = false;
	    refresh();
            if (hasLink) {
                // The synthesized focus loss is handled fully only for plain links; map components
                // fail isFocusTraversable and skip the focus handler's switch.
                processFocusEvent(new FocusEvent(this, FocusEvent.FOCUS_LOST));
		setCursor(defaultCursor);
	    }
	    page.getHost().fireEvent(new CommandEvent(this, 6, ""));
	    break;
	}
	super.processMouseEvent(event);
    }

    public final void processFocusEvent(FocusEvent event) {
	// Only plain links take part, so the handler below never runs for maps.
	if (!isFocusTraversable()) {
	    super.processFocusEvent(event);
	    return;
	}
	switch (event.getID()) {
	case FocusEvent.FOCUS_GAINED:
  	    if (!hovered) {
		hovered = true;
		requestFocus();
		refresh();
	    }
	    page.getHost().fireEvent(new CommandEvent(this, 6, "Go to \"" + name + "\""));
	    Rectangle viewableArea = page.getViewRect();
	    Rectangle bounds = this.getBounds();
	    // Scrolls when the component's bottom-right corner falls outside the visible rectangle: a
	    // view spanning y 0-300 and bounds at y 320 with height 20 end at 340, so it scrolls to
	    // the component's top and its x less the formatter's first inset.
	    if (bounds.x + bounds.width < viewableArea.x ||
		bounds.x + bounds.width > viewableArea.x + viewableArea.width ||
		bounds.y + bounds.height < viewableArea.y ||
		bounds.y + bounds.height > viewableArea.y + viewableArea.height)
		page.scrollTo(bounds.x - page.getRenderState().getInsets()[0], bounds.y);
	    break;
	case FocusEvent.FOCUS_LOST:
	    if (hovered) {
		hovered = false;
		refresh();
	    }
	    page.getHost().fireEvent(new CommandEvent(this, 6, ""));
	    break;
	}
	super.processFocusEvent(event);
    }

    public final void processKeyEvent(KeyEvent event) {
	// Acts on typed Enter or Space with no Alt, Meta or Ctrl. For KEY_TYPED events the key code is
	// VK_UNDEFINED, so the character tests do the matching. The event is consumed before the
	// action is raised.
	if (isFocusTraversable() &&
	    event.getID() == KeyEvent.KEY_TYPED &&
	    (event.getModifiers() & (KeyEvent.ALT_MASK |
				     KeyEvent.META_MASK |
				     KeyEvent.CTRL_MASK)) == 0 &&
	    (event.getKeyCode() == KeyEvent.VK_ENTER ||
	     event.getKeyChar() == '\r' ||
	     event.getKeyCode() == KeyEvent.VK_SPACE ||
	     event.getKeyChar() == ' ')) {
	    event.consume();
	    processEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}
	super.processKeyEvent(event);
    }

    public final void processEvent(AWTEvent event) {
        // Any ActionEvent from a LinkComponent fires a kind-3 event carrying the link name. It
        // locks this component, then the page, and keeps the component disabled with the wait
        // cursor on the page while the host handles it.
        if (event instanceof ActionEvent && event.getSource() instanceof LinkComponent) {
	    synchronized (this) { 
		if (hasLink) {
		    this.setEnabled(false);
		    page.setCursor(waitCursor);
		    synchronized (page) {
 			page.getHost().fireEvent(new CommandEvent(this, 3, name));
		    }
		    this.refresh();
		    this.setEnabled(true);
		}
	    }
        }
        super.processEvent(event);
    }

    /*
     * Other methods.
     *
     */

    final public boolean isFocusTraversable() {
	// Only plain href links can take focus; client and server maps cannot.
	return (hasLink && !isServerMap && mapName == null);
    }

    final public void refresh() {
        painting = false;
	updateColor();
        painting = true;
    }

    final public void updateColor() {
	// A linked component the host reports as loaded gets the visited color, others the link color;
	// hovering picks the active color in both cases. Unlinked components get the text color. Each
	// falls back to a preference color when the document gives null; without a page, hovering
	// chooses between highlight and foreground.
	Color color = null;
	if (page != null) {
	    Document context = page.getRenderState().getContext();
	    if (hasLink) {
		if (page.getHost().isLoaded(name)) {
		    color = (!hovered ? context.getVisitedLinkColor() : context.getActiveLinkColor());
		    if (color == null)
			color = (!hovered ? HelpViewerFrame.preferences.colorSettings.visitedAnchorColor : HelpViewerFrame.preferences.colorSettings.highlightedAnchorColor);
		}
		else {
		    color = (!hovered ? context.getLinkColor() : context.getActiveLinkColor());
		    if (color == null)
			color = (!hovered ? HelpViewerFrame.preferences.colorSettings.anchorColor : HelpViewerFrame.preferences.colorSettings.highlightedAnchorColor);
		}   
	    }
	    else {
		color = context.getTextColor();
		if (color == null)
		    color = HelpViewerFrame.preferences.colorSettings.foregroundColor;
	    }
	}
	else
	    color = (hovered ? HelpViewerFrame.preferences.colorSettings.highlightedAnchorColor : HelpViewerFrame.preferences.colorSettings.foregroundColor);
	setForeground(color);
    }
    
    final public void paint(Graphics graphics) {
	if (!isVisible() || getParent() == null)
	    return;
        painting = true;
        // Drawing is clipped to the component's own width and height.
        graphics.clipRect(0, 0, width, height);

	/*
	 * Draw border.
	 *
	 */

	if (hasLink) {
	    graphics.setColor(foreground);
	    // Draws borderWidth rectangles nested inward: a border of 2 on 40x30 draws (0,0,39,29) and
	    // then (1,1,37,27).
	    for (int i = 0; i < borderWidth; i++) 
		graphics.drawRect(i, i, width - 2 * i - 1, height - 2 * i - 1);
	}

	/*
	 * Draw image.
	 *
	 */
            
        if (image != null) {
	    LinkComponent observer = null;
	    // Printing passes no observer, so image updates do not trigger repaints on the print
	    // graphics.
	    if (!(graphics instanceof PrintGraphics))
		observer = this;
	    if (hasLink)
		graphics.drawImage(image, borderWidth, borderWidth, observer);
	    else
		graphics.drawImage(image, 0, 0, observer);
	}
	else { 

	    /*
	     * Draw alternate text or solid box.
	     *
	     */

	    graphics.setColor(background);
	    graphics.fillRect(1, 1, width - 2, height - 2);
	    graphics.draw3DRect(1, 1, width - 2, height - 2, false);
            if (altText != null) {
        	// Alt text uses the inverse of the background color, so white (255,255,255) gives
        	// black.
        	graphics.setColor(new Color(255 - background.getRed(), 
					    255 - background.getGreen(),
					    255 - background.getBlue()));
		// The text is centered in the box; abs keeps the offset non-negative when the text is
		// wider than the box, which then draws it off center rather than at a negative x.
		int xpos = Math.abs(width - metrics.stringWidth(altText)) / 2;
		int ypos = metrics.getAscent() + Math.abs(height - metrics.getHeight()) / 2;
		graphics.setFont(font);
		graphics.drawString(altText, xpos, ypos);
	    }
	}
	painting = false;
    }

    /*
     * Public methods.
     *
     */

    final public boolean hasLink() {
	return hasLink;
    }

    final public void setLinkName(String name) {
	this.name = name;
    }

    final public String getLinkName() {
	return name;
    }

    /**
     * Minimum, maximum and preferred sizes are all the fixed width and height.
     */
    final public Dimension getPreferredSize() {
	return new Dimension(width, height);
    }

    final public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    final public Dimension getMaximumSize() {
	return getPreferredSize();
    }

    final public Font getFont() {
	return font;
    }

    final public void setFont(Font font) {
	this.font = font;
	if (!painting)
	    repaint();
    }

    final public void setBackground(Color color) {
	background = color;
	if (!painting)
	    repaint();
    }

    final public void setForeground(Color color) {
	foreground = color;
	if (!painting)
	    repaint();
    }

    /*
     *
     * Constructor.
     *
     */

    public LinkComponent(DisplayPanel page, Node anchor, Node container) {
	this.page = page;

        // A usemap without a leading '#' leaves mapName null, so the href path below decides the
        // link.
        String usemap = anchor.getAttribute("usemap");
	if (usemap != null)
	    mapName = (usemap.startsWith("#") ? usemap.substring(1) : null);
	if (mapName != null) {
	    hasLink = true;
	    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK);
	}
	else {
	    // The href comes from the container node; its name attribute is used only when there is no
	    // href.
	    String link = (container == null ? null : container.getAttribute("href"));
	    if (link != null) { 
		hasLink = true;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK);
	    }
	    else
		link = (container == null ? null : container.getAttribute("name"));
	    setLinkName(link);
	}
	// ismap counts only for href links without a client map.
	isServerMap = (mapName == null && (anchor.getAttribute("ismap") != null) && hasLink);

	/*
	 * Initialize text attributes.
	 *
	 */
	
	setFont(HelpViewerFrame.preferences.fontSettings.defaultFont);
	// Metrics for the default font are taken from the page and later used to size and center the
	// alt text.
	metrics = page.getFontMetrics(getFont());
	setBackground(HelpViewerFrame.preferences.colorSettings.backgroundColor);
        updateColor();

	/*
	 * Set border width.
	 *
	 */

	String attrVal = anchor.getAttribute("border");
	try {
	    // An unparsable border value keeps the default of 1, and "0" draws no border.
	    borderWidth = (attrVal == null ? 1 : Integer.parseInt(attrVal));
	}
	catch (NumberFormatException e) { }

	/*
	 * Get default dimensions.
	 *
	 */

	boolean scale = false;
	// An explicit width or height keeps that size and loads the image on a thread; with neither,
	// the image is loaded here and its natural size is used.
	if ((attrVal = anchor.getAttribute("width")) != null) {
	    try {
		width = Integer.parseInt(attrVal);
		scale = true;
	    }
	    catch (NumberFormatException e) { }    
	}
	if ((attrVal = anchor.getAttribute("height")) != null) {
	    try {
		height = Integer.parseInt(attrVal);
		scale = true;
	    }
	    catch (NumberFormatException e) { }
	}
	if ((attrVal = anchor.getAttribute("src")) != null) {
	    try {
		if (scale) {
		    synchronized (this) {
			// ImageLoader's run also locks this component, so its first locked step waits until
			// this block exits.
			new ImageLoader(this, attrVal);
		    }
		}
		else {
		    if ((image = page.getHost().loadImage(attrVal)) != null) {

			MediaTracker tracker = new MediaTracker(page);
			tracker.addImage(image, 0);
			try {
			    tracker.waitForID(0);
			    if (!tracker.isErrorID(0)) {
				width = image.getWidth(page);
				height = image.getHeight(page); 
			    }
			    else
				image = null;
			}
			catch (Exception e) {
			    image = null;
			}
		    }
		}
	    }
	    catch (Exception e) {
		image = null;
	    }
	}
	// Alt text sets the size only when there is no image and no explicit size: text 30 pixels wide
	// gives width 34 and the font's height.
	if ((altText = anchor.getAttribute("alt")) == null)
	    altText = null;
	else if (image == null && !scale) {
	    width = metrics.stringWidth(altText) + 4;
	    height = metrics.getHeight();
	}
        if (hasLink) {
	    // The border is added on both sides: 100x50 with a border of 2 becomes 104x54.
	    width += 2 * borderWidth;
	    height += 2 * borderWidth;
        }
	setSize(getPreferredSize());
    }
}
