/*
 * Draws one run of bytes as an AWT component inside a DisplayPanel and, when built from an anchor
 * with an href, behaves as a focusable hyperlink. The constructor sets text, font and link state
 * while initializing holds off repaints, picks the colour, then sizes the component from
 * getPreferredSize, which sums per-byte widths from the page's render state. Clicks, and Enter or
 * space keys, become an ActionEvent that processEvent turns into command 3 carrying the href.
 * Hover and focus changes post command 6 status messages and flip hovered, which updateColor reads
 * on every paint.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class TextLink extends Component implements Linkable {
	public transient boolean underlined=false;
	public transient byte text[];		
	/**
	 * text[ofst..ofst+len) is the slice shown; setText stores the caller's array reference, so the
	 * bytes are not copied.
	 */
	public transient int ofst,len;		
	public transient Color textColor;		
	public transient Color backgroundColor;		
	public transient int textWidth, textHeight;
	public transient Font textFont;
	public transient FontMetrics fontMetrics;
	/**
	 * True during construction, so setForeground, setFont and setBackground don't repaint a
	 * half-built component.
	 */
	public transient boolean initializing=true;
	public transient String href;
	public transient boolean isLink;
	public transient DisplayPanel page;
	/**
	 * Set during paint, so setters called from updateColor don't schedule another repaint.
	 */
	public transient boolean painting=false;
	public transient boolean hovered=false;
	public static transient Cursor waitCursor=new Cursor(Cursor.WAIT_CURSOR);
	public static transient Cursor defaultCursor=new Cursor(Cursor.DEFAULT_CURSOR);
	public static transient Cursor handCursor=new Cursor(Cursor.HAND_CURSOR);
	
	// compute the width and return it 
	private final int measureText() {
		int strWidth=0;
		int fontWidths[]=page.getRenderState().getFontWidths(textFont);
		if(fontWidths!=null) {
			// Each byte is masked to 0..255 to index the width table; with no table the width is
			// 0.
			for(int i=0;i<len;i++) strWidth+=fontWidths[0xff&text[ofst+i]];
		}
		return strWidth;
	}        
	public final void processMouseEvent(MouseEvent evt) {
		// Components that aren't focusable links, because their text is empty or they have no
		// href, fall straight through to AWT.
		if(!isFocusTraversable()) {
			super.processMouseEvent(evt);
			return;
		}
		switch(evt.getID()) {
		case MouseEvent.MOUSE_CLICKED:
			// let them handle this event
			processEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,null));
			break;
		case MouseEvent.MOUSE_ENTERED:
			hovered=true;
			refresh();
			if(href!=null) {
				// Entering also requests keyboard focus, so a following FOCUS_GAINED may repeat
				// the status message and scroll.
				requestFocus();
				// 6: status bar message
				page.getHost().fireEvent(new CommandEvent(this,6,"Go to \""+href+"\""));
				setCursor(handCursor);
			}
			break;
		case MouseEvent.MOUSE_EXITED:
			hovered=false;
			refresh();
			if(href!=null) {
				// Leaving calls processFocusEvent directly, which clears the status text without
				// waiting for a real focus change.
				processFocusEvent(new FocusEvent(this,FocusEvent.FOCUS_LOST));
				setCursor(defaultCursor);
			}
			break;
		}
		super.processMouseEvent(evt);
	}
	public final void processFocusEvent(FocusEvent evt) {
		if(!isFocusTraversable()) {
			super.processFocusEvent(evt);
			return;
		}
		switch(evt.getID()) {
		case FocusEvent.FOCUS_GAINED:
			// hovered prevents a second refresh when focus arrives after a mouse entry.
			if(!hovered) {
				hovered=true;
				requestFocus();
				refresh();
			}
			page.getHost().fireEvent(new CommandEvent(this,6,"Go to \""+href+"\""));
			// if necessary, scroll the display area
			Rectangle view=page.getViewRect();
			Rectangle pos=getBounds();
			// Scrolls only when the bottom-right corner falls outside the view; the target x is
			// shifted left by the first render inset.
			if(!(pos.x+pos.width>=view.x&&pos.x+pos.width<=view.x+view.width&&
					pos.y+pos.height>=view.y&&pos.y+pos.height<=view.y+view.height)) {
				page.scrollTo(pos.x-page.getRenderState().getInsets()[0],pos.y);
			}
			break;
		case FocusEvent.FOCUS_LOST:
			if(hovered) {
				hovered=false;
				refresh();
			}
			page.getHost().fireEvent(new CommandEvent(this,6,""));
			break;
		}
		super.processFocusEvent(evt);
	}
	
	public final void processKeyEvent(KeyEvent evt) {
		if(!isFocusTraversable()) {
			super.processKeyEvent(evt);
			return;
		}
		// react only for KEY_TYPED events without meta, ctrl or alt modifiers
		if((evt.getID()==KeyEvent.KEY_TYPED)&&((evt.getModifiers()&(KeyEvent.
				META_MASK|KeyEvent.CTRL_MASK|KeyEvent.ALT_MASK))==0)) {
			// Enter and space are matched by both key code and character, because KEY_TYPED events
			// usually carry only the character.
			if(evt.getKeyCode()==KeyEvent.VK_ENTER||evt.getKeyChar()=='\r'||
					evt.getKeyCode()==KeyEvent.VK_SPACE||evt.getKeyChar()==' ') {
				evt.consume();
				processEvent(new ActionEvent(this,						// send to me
						ActionEvent.ACTION_PERFORMED,	// ID
						null));							// command
			}
		}
		super.processKeyEvent(evt);
	}
	public final void processEvent(AWTEvent evt) {
		// Only ActionEvents from a TextLink are handled here; all other events go to AWT
		// unchanged.
		if(!(evt instanceof ActionEvent&&((ActionEvent)(evt)).getSource()
				instanceof TextLink)) {
			super.processEvent(evt);
			return;
		}
		synchronized(this) {
			if(!(href==null)) {
				// The link stays disabled and the page shows the wait cursor while command 3 is
				// fired under the page's lock.
				setEnabled(false);
				page.setCursor(waitCursor);
				synchronized(page) {
					// 3: open the linked resource
					page.getHost().fireEvent(new CommandEvent(this,3,href));
				}
				refresh();
				setEnabled(true);
			}
		}
		super.processEvent(evt);
	}
	public final boolean isFocusTraversable() {
		if(len>0&&isLink) return true;
		else return false;
	}
	
	// return a string representation of the anchor
	public final String toString() {
		return (getClass().getName()+'['+getText()+','+getLocation().x+','+
				getLocation().y+','+getSize().width+'x'+getSize().height+','+
				"URL:"+getLinkName()+",isLink="+isLink+']');
	}
	public final void updateColor() {
		if(isLink) {
			Document doc=page.getRenderState().getContext();
			Color link;
			if(page.getHost().isLoaded(href) ) {
				// Loaded targets use the visited colour and other links the link colour, while
				// hovering uses the active colour in both cases. A null document colour falls back
				// to the viewer preferences.
				link=(!(hovered))?(doc.getVisitedLinkColor()):(doc.getActiveLinkColor());
				if(link==null) {
					link=(!(hovered))?(HelpViewerFrame.preferences.colorSettings.visitedAnchorColor):(HelpViewerFrame.preferences.colorSettings.highlightedAnchorColor);
				}
			} else {
				link=(!(hovered))?(doc.getLinkColor()):(doc.getActiveLinkColor());
				if(link==null) {
					link=(!(hovered))?(HelpViewerFrame.preferences.colorSettings.anchorColor):(HelpViewerFrame.preferences.colorSettings.highlightedAnchorColor);
				}
			}
			setForeground(link);
		}
	}
	
	public final void refresh() {
		repaint();
	}
	// get/set the underlying anchor href attribute (if any)
	public final String getLinkName() {
		return href;
	}
	public final void setHref(String s) {
		href=s;
	}
	
	public final void setText(byte line[],int ofst,int len) {
		this.text=line;
		this.ofst=ofst;
		this.len=len;
		// Skipped while painting, so a paint in progress doesn't request another one.
		if(!painting) repaint();
	}
	
	// called by AWT to draw the line
	public final void paint(Graphics g) {
		synchronized(this)  {
			if(!isVisible() || getParent()==null) return;
			painting=true;
			g.setFont(textFont);
			// The colour is recomputed on every paint so hover and visited state show up directly;
			// the setForeground inside sees painting set and doesn't repaint.
			updateColor();
			g.setColor(textColor);
			g.drawBytes(text,ofst,len,0,fontMetrics.getAscent());
			// draw the underline
			if(underlined||(isLink&&HelpViewerFrame.preferences.underlining)) {
				// The underline sits two pixels below the baseline and spans the width from the
				// last getPreferredSize call.
				g.drawLine(0,fontMetrics.getAscent()+2,textWidth,fontMetrics.getAscent()+2);
			}
			painting=false;
		}
	}
	
	public final void update(Graphics g) {
		paint(g);
	}
	
	public final boolean hasLink() {
		return isLink;
	}
	
	public final String getText() {
		return new String(text,ofst,len);
	}
	
	// compute the size
	public final Dimension getPreferredSize() {
		if(fontMetrics!=null) {
			textWidth=measureText(); 
			textHeight=fontMetrics.getHeight();
			if(HelpViewerFrame.preferences.underlining&&isLink) {
				// Grows the height to ascent+3 so the underline drawn at ascent+2 fits; for
				// example ascent 12 and height 14 become 15.
				textHeight=Math.max(textHeight,fontMetrics.getAscent()+3);
			}
		} else {
			textWidth=0;
			textHeight=0;
		}
		return new Dimension(textWidth,textHeight);
	}
	public final Dimension getMinimumSize() {
		return getPreferredSize();
	}
	public final Dimension getMaximumSize() {
		return getPreferredSize();
	}
	// get/set foreground color
	public final Color getForeground() {
		return textColor;
	}
	public final void setForeground(Color c) {
		textColor=c;
		if(!painting&&!initializing) repaint();
	}
	
	// get / set the font used here
	public final Font getFont() {
		return textFont;
	}
	
	public final void setFont(Font newFont){
		textFont = newFont;
		// Metrics are cached here because paint and getPreferredSize read them without
		// recomputing.
		fontMetrics=getFontMetrics(textFont);
		if(!painting&&!initializing) repaint();
	}
	
	// get / set the background color
	public final Color getBackground() {
		return backgroundColor;
	}
	public final void setBackground(Color c) {
		backgroundColor=c;
		if(!painting&&!initializing) repaint();
	}
	
	
	public TextLink(DisplayPanel page,String textLine,Font font) {
		// The String length matches the byte count, because ISO-8859-1 encodes one byte per
		// character.
		this(page,textLine.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),0,textLine.length(),null,font);
	}
	// constructor
	public TextLink(DisplayPanel page,byte line[],int ofst,int len,AnchorElement anchor,Font font) {
		this.initializing=true;	// suppress painting for now
		setText(line, ofst, len);
		this.page=page;
		setFont(font);
		this.isLink=false;
		// Only link anchors that carry an href enable mouse, focus, key and action events. A name
		// anchor stores its name in href but stays a non-link.
		if(anchor!=null) {
			if(anchor.isLink()) {
				String val=anchor.getAttribute("href");
				if(val!=null) {
					this.isLink=true;
					this.setHref(val);
					enableEvents(AWTEvent.ACTION_EVENT_MASK
							|AWTEvent.MOUSE_EVENT_MASK
							|AWTEvent.FOCUS_EVENT_MASK
							|AWTEvent.KEY_EVENT_MASK);
				}
			} else {
				String val=anchor.getAttribute("name");
				if(val!=null) this.setHref(val);
			}
		}
		if(this.isLink) {
			updateColor();
		} else {
			setForeground(page.getRenderState().getColor());
		}
		// The size is set once from the text width and font height; later setText calls don't
		// resize the component.
		this.setSize(this.getPreferredSize());
		this.initializing=false;
	}
}
