/*
 * Lays out a parsed document's nodes as components on a display panel, line by line, on a
 * background thread that render starts after resetting all state. Nodes are laid out through
 * processNodes and call back into the formatter to push and pop text attributes, font elements,
 * boxes and anchors on shared stacks. layoutText cuts the source bytes into TextLink pieces, which
 * placeComponent queues for the current line. flushLine then aligns the pieces, adds them to the
 * panel, grows the scroll size and reports progress to the listener. An anchor set through setUrl
 * makes processNodes scroll once when layout reaches it.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class DocumentFormatter {
	/**
	 * Shared by every formatter; maps each Font to its per-character width table, filled on first
	 * use by getFontWidths.
	 */
	public final static Hashtable fontWidthCache = new Hashtable();
	/**
	 * Saved attributes; pushState stores the active state here before switching, and popState
	 * restores from it.
	 */
	public Stack stateStack = new Stack();
	public TextAttributes state;

	public Font font;
	/**
	 * Width table of the current font, indexed by byte value; layoutText masks each source byte
	 * with 0xff before indexing.
	 */
	public int[] charWidths;
	public int cursorX;
	public int cursorY;
	/**
	 * Right and bottom extent of laid-out content, reported by getSize.
	 */
	public int maxWidth;
	public int maxHeight;
	/**
	 * flushLine doubles these whenever content outgrows them, so the panel refreshes only at
	 * doublings; with scrollHeight 50 and content reaching 120, one flush gives 100 and the next
	 * gives 200.
	 */
	public int scrollWidth;
	public int scrollHeight;
	/**
	 * Height of the tallest component on the current line; 0 right after a flush.
	 */
	public int lineHeight;
	/**
	 * Right limit for wrapping; alignLine also centres or right-aligns against it.
	 */
	public int wrapWidth;
	/**
	 * Index of the node being laid out; flushLine also uses it for the progress percentage.
	 */
	public int currentNode;
	public int nodeCount;
	public int anchorX;
	public int anchorY;
	public String  anchorName;
	/**
	 * Source position of the anchor target; processNodes scrolls only when it is zero or more.
	 */
	public int     anchorPosition;
	/**
	 * Set once processNodes has scrolled to the anchor; setUrl clears it so the next layout
	 * scrolls again.
	 */
	public boolean scrollAdjusted = false;

	public boolean finished=false;

	public volatile Stack anchorStack=new Stack();
	/**
	 * Count of open anchors; peekAnchor returns null at 0 without touching the stack.
	 */
	public int anchorDepth;
	public volatile Stack boxStack = new Stack();
	public volatile Stack stringStack = new Stack();
	public volatile Stack elementStack = new Stack();

	/**
	 * While above zero, layoutText still lays out nodes but emits no text.
	 */
	public int noRenderDepth;
	/**
	 * Characters since the last flush; tab stops are computed from it.
	 */
	public int charCount;
	/**
	 * Left, top, right and bottom insets, in that order.
	 */
	public int[] insets = new int[4];
	public DisplayPanel panel;
	public DocumentManager listener;
	public ThreadGroup threadGroup;
	public Thread thread;
	/**
	 * Reused slots; only the first componentCount entries belong to the current line, and later
	 * entries are left over from longer lines.
	 */
	public Vector components = new Vector(40,20);
	public int componentCount;
	public Document context;
	public Vector nodes;
	public byte[] data;
	/**
	 * Last percentage reported, so each higher value is announced once.
	 */
	public int lastPercent;
	
	/**
	 * Hashtable is synchronized, so concurrent lookups are consistent; a miss asks the panel's
	 * font metrics.
	 */
	public final int[] getFontWidths(Font font) {
		int[] widths=(int[])fontWidthCache.get(font);
		if (widths==null) {
			widths = panel.getFontMetrics(font).getWidths();
			fontWidthCache.put(font, widths);
		}
		return widths;
	}
	
	public final void setUrl(String name) {
		anchorName = name;
		anchorPosition=context.getReferencePos(anchorName);
		scrollAdjusted=false;
	}

	/**
	 * Uses only the URL's fragment; a null URL gives a null name.
	 */
	public final void setUrl(URL url) {
		anchorName = (url != null ? url.getRef() : null);
		anchorPosition=context.getReferencePos(anchorName);
		scrollAdjusted=false;
	}
	public final void flushLine() {
		// alignLine must run before resetLine, because it reads the line's end cursorX and
		// componentCount, which resetLine resets.
		alignLine();
		resetLine();
		lineHeight = 0;
		boolean dirty = false;
		if(scrollWidth < maxWidth) {
			dirty = true;
			scrollWidth *= 2;
		}
		if(scrollHeight < maxHeight) {
			dirty = true;
			scrollHeight *= 2;
		}
		if(dirty) {
			// Once content outgrows the scroll size, the content size is also raised to at least
			// the visible view before the panel refreshes.
			Dimension panelSize = panel.getViewSize();
			if(maxWidth < panelSize.width)
				maxWidth = panelSize.width;
			if(maxHeight < panelSize.height)
				maxHeight = panelSize.height;
			panel.refresh();
		}
		// Example: node 37 of 200 gives 18, which fires a code-5 event carrying "18%" and a code-4
		// status event only if 18 exceeds lastPercent.
		final int percent=currentNode*100/nodeCount;
		if (percent>lastPercent) {
			lastPercent=percent;
			if (listener!=null) {
				listener.fireEvent(new CommandEvent(this,5,new StringBuffer(String.valueOf(percent)).append("%").toString()));
				listener.fireEvent(new CommandEvent(this,4,"Document: formatting..."));
			}
		}
		charCount = 0;
	}
	/**
	 * Does nothing until startRendering has created the thread.
	 */
	public final void setThreadPriority(int priority) {
		if (thread!=null) {
			synchronized (thread) {
				thread.setPriority(priority);
			}
		} else {
			return;
		}
	}
	/**
	 * Fires the finish event, then stops every thread in the current group, so a layout in
	 * progress ends partway.
	 */
	public final synchronized void stopRendering() {
		ChipController.debugLog("Formatter::stopRendering()");
		finishRendering();
		if (threadGroup!=null) {
			synchronized(threadGroup) {
				ChipController.debugLog("Stopping threads...");
				threadGroup.stop();
				ChipController.debugLog("...Threads stopped");
			}
		}
		panel.refresh();
		panel.repaint();
	}
	public final void finishRendering() {
		ChipController.debugLog("Formatter::finishRendering()");
		if (listener!=null)
			listener.fireEvent(new CommandEvent(this, 2, null));
	}
	/**
	 * Fires events with codes 5, 4, 6 and 1 in that order, then runs a FormatTask on a new thread.
	 * The thread and its group are named after the base URL, or the title when there is none.
	 * Priority comes from the preferences and is set before the thread starts.
	 */
	public final void startRendering() {
		ChipController.debugLog("Formatter::startRendering()");
		if (listener!=null) {
			listener.fireEvent(new CommandEvent(this, 5, ""));
			listener.fireEvent(new CommandEvent(this, 4, "Document: formatting"));
			listener.fireEvent(new CommandEvent(this, 6, ""));
			listener.fireEvent(new CommandEvent(this, 1, null));
			ChipController.debugLog("DocumentManager was notified.");
		}
		threadGroup=new ThreadGroup(context.getBaseUrl()!=null?context.getBaseUrl().toExternalForm():context.getTitle());
		thread=new Thread(threadGroup,new FormatTask(this),
				context.getBaseUrl()!=null?context.getBaseUrl().toExternalForm():context.getTitle());
		this.setThreadPriority(HelpViewerFrame.preferences.priority);
		synchronized (thread) {
			thread.start();
		}
	}
	/**
	 * Keeps the component slots; only the count restarts.
	 */
	public final void resetLine() {
		cursorX = insets[0] + state.leftMargin;
		componentCount=0;
	}
	/**
	 * A null argument sets the state to null and leaves the previous font in place. Font.PLAIN is
	 * 0, so the sums give combined styles; fontStyle 3 gives ITALIC plus BOLD.
	 */
	public final void setState(TextAttributes state) {
		this.state=state;
		if (this.state!=null) {
			synchronized (this.state) {
				int style=Font.PLAIN;
				if ((state.fontStyle&1)!=0) {
					style+=Font.ITALIC;
				}
				if ((state.fontStyle&2)!=0) {
					style+=Font.BOLD;
				}
				font=new Font(state.fontName, style, state.fontSize);
				charWidths=getFontWidths(font);
			}
		} else {
			return;
		}
	}

	public final void setInsets(int left, int top, int right, int bottom) {
		synchronized (insets) {
			insets[0]=left;
			insets[1]=top;
			insets[2]=right;
			insets[3]=bottom;
		}
	}

	public final boolean isFinished() {
		return finished;
	}

	/**
	 * stopRendering comes first, so no earlier format thread keeps writing into the state being
	 * cleared.
	 */
	private final void resetState() {
		ChipController.debugLog("Formatter::reset()");
		stopRendering();
		cursorX = insets[0];
		cursorY = insets[1];
		maxWidth = insets[0] + insets[2];
		maxHeight = insets[1] + insets[3];
		// The floor of 50 keeps the doubling in flushLine from getting stuck at zero.
		scrollWidth = Math.max(maxWidth, 50);
		scrollHeight = Math.max(maxHeight, 50);
		synchronized(stateStack) {
			stateStack.removeAllElements();
			stateStack.setSize(0);
		}
		setState(new TextAttributes());
		synchronized(state) {
			state.color=context.getTextColor()!=null?
					context.getTextColor():HelpViewerFrame.preferences.colorSettings.foregroundColor;
		}
		// Pushes the base attributes onto the empty stack while keeping them active, so popping
		// back to the bottom restores them.
		pushState(state);
		synchronized(boxStack) {
			boxStack.removeAllElements();
			boxStack.setSize(0);
			boxStack.trimToSize();
		}
		synchronized(anchorStack) {
			anchorStack.removeAllElements();
			anchorStack.setSize(0);
			anchorStack.trimToSize();
			anchorDepth = 0;
		}
		synchronized(stringStack) {
			stringStack.removeAllElements();
			stringStack.setSize(0);
			stringStack.trimToSize();
		}
		synchronized(elementStack) {
			elementStack.removeAllElements();
			elementStack.setSize(0);
			elementStack.trimToSize();
		}
		componentCount = 0;
		lineHeight = 0;
		currentNode=0;
		charCount=0;
		// Looks up the anchor position again and clears scrollAdjusted, so the new layout scrolls
		// to the same target.
		setUrl(anchorName);
		anchorX=0;
		anchorY=0;
		finished = false;
		ChipController.debugLog("Clearing display...");
		synchronized (panel.getTreeLock()) {
			panel.clearAll();
		}
		ChipController.debugLog("Clearing display...done");
		lastPercent=0;
		threadGroup=null;
		thread=null;
	}
	/**
	 * A null argument switches to new attributes built from the current ones.
	 */
	public final void pushState(TextAttributes state) {
		if (state==null)
			state=new TextAttributes(this.state);
		synchronized(stateStack) {
			stateStack.push(this.state);
		}
		setState(state);
	}
	public final void popState() {
		TextAttributes as=null;
		synchronized(stateStack) {
			if (!stateStack.isEmpty())
				as = (TextAttributes)stateStack.pop();
		}
		setState(as);
	}
	/**
	 * Throws EmptyStackException when empty, unlike peekString, which returns null.
	 */
	public final String popString() {
		synchronized(stringStack) {
			return (String)stringStack.pop();
		}
	}
	public final void pushString(String s) {
		synchronized(stringStack) {
			stringStack.push(s);
		}
	}
	public final String peekString() {
		synchronized(stringStack) {
			if (!stringStack.isEmpty())
				return (String) stringStack.peek();
			else
				return null;
		}
	}
	/**
	 * Throws EmptyStackException when empty; FontElement peeks first.
	 */
	public final FontElement popElement() {
		synchronized(elementStack) {
			return (FontElement)elementStack.pop();
		}
	}
	public final void pushElement(FontElement element) {
		synchronized(elementStack) {
			elementStack.push(element);
		}
	}
	public final FontElement peekElement() {
		synchronized(elementStack) {
			if (!elementStack.isEmpty())
				return (FontElement) elementStack.peek();
			else
				return null;
		}
	}
	public final Block popBox() {
		synchronized(boxStack) {
			if (!boxStack.isEmpty())
				return (Block) boxStack.pop();
			else
				return null;
		}
	}
	public final void pushBox(Block b) {
		synchronized(boxStack) {
			boxStack.push(b);
		}
	}
	public final Block peekBox() {
		synchronized(boxStack) {
			if (!boxStack.isEmpty())
				return (Block) boxStack.peek();
			else
				return null;
		}
	}
	/**
	 * The depth stops at zero, but the pop itself still throws on an empty stack.
	 */
	public final AnchorElement popAnchor() {
		synchronized (anchorStack) {
			anchorDepth--;
			if (anchorDepth<0) anchorDepth=0;
			return (AnchorElement)anchorStack.pop();
		}
	}
	public final void pushAnchor(AnchorElement ae) {
		synchronized (anchorStack) {
			anchorStack.push(ae);
			anchorDepth++;
		}
	}
	public final AnchorElement peekAnchor() {
		synchronized (anchorStack) {
			return (anchorDepth==0?null:(AnchorElement)anchorStack.peek());
		}
	}
	/**
	 * The length is clamped to the source length, and zero or negative lengths emit nothing. Text
	 * gets the innermost open anchor, or null, so text inside an anchor is built with it.
	 */
	private final void flushText(int startOffset, int endOffset, boolean wrap) {
	    int len = endOffset - startOffset;
	    if (len > data.length) len = data.length;
		if(len > 0) {
		    AnchorElement ae=peekAnchor();
			TextLink tl=new TextLink(panel,
					data, startOffset, len, ae, font);
			tl.underlined=state.underline;
			placeComponent(tl, wrap);
		}
	}
	public final TextAttributes getState() {
		return state;
	}
	public final Dimension getSize() {
		return new Dimension(maxWidth, maxHeight);
	}
	public final int getRightMargin() {
		return state.rightMargin;
	}
	public final void setRightMargin(int margin) {
		synchronized(state) {
			state.rightMargin = margin;
		}
	}
	public final int getLeftMargin() {
		return state.leftMargin;
	}
	public final void setLeftMargin(int margin) {
		synchronized(state) {
			state.leftMargin = margin;
		}
	}
	public final int[] getInsets() {
		return insets;
	}
	public final void resetWidths() {
		scrollWidth = maxWidth;
		scrollHeight = maxHeight;
		panel.refresh();
	}
	/**
	 * Align 1 centres and 2 right-aligns within the space left before wrapWidth; with wrapWidth
	 * 500 and a line ending at 300, centring shifts by 100. Each component also moves down by
	 * lineHeight minus its own height, which lines up the bottoms.
	 */
	public final void alignLine() {
		int dx=0;
		synchronized(state) {
			switch (state.align) {
			case 1:
				dx = (wrapWidth-cursorX)/2;
				break;
			case 2:
				dx = wrapWidth-cursorX;
				break;
			default:
				dx = 0;
				break;
			}
		}
		Component c = null;
		for(int i=0; i<componentCount; ) {
			c = (Component) components.elementAt(i++);
			shiftComponent(c, dx, lineHeight-c.getSize().height);
			panel.add(c);
		}
		// The last placed component's right edge gives the width; an empty line falls back to the
		// cursor.
		if (c != null) {
			maxWidth = Math.max(maxWidth, c.getLocation().x+
					c.getSize().width);
		} else {
			maxWidth = Math.max(maxWidth, cursorX+dx);
		}
		// Empty lines add no height; otherwise the line height plus one pixel.
		if(lineHeight > 0)
			cursorY += lineHeight + 1;
		maxHeight=cursorY;
	}

	public final void decrementNoRender() {
		--noRenderDepth;
	}

	public final void render() {
		ChipController.debugLog("\n\n\nFormatter::render()");
		resetState();
		startRendering();
	}

	public final void incrementNoRender() {
		++noRenderDepth;
	}

	public final DisplayPanel getPanel() {
		return panel;
	}
	public final Font getFont() {
		return font;
	}
	public final Color getColor() {
		return state.color;
	}

	public final int getCursorX() {
		return cursorX;
	}
	public final void setCursorX(int x) {
		cursorX = x;
	}

	/**
	 * Ends the current line, then adds extra vertical space.
	 */
	public final void advance(int height) {
		flushLine();
		cursorY += height;
	}

	/**
	 * Lays out every node up to this text's position first, so style changes apply before the
	 * bytes are placed. A zero length emits nothing.
	 */
	public final void layoutText() {
		int offset = ((Node)nodes.elementAt(currentNode)).position;
		processNodes(offset);
		if (noRenderDepth>0) return;
		int dataSize = context.getNodeLength(currentNode);
		int startOffset = offset;
		int endOffset = Math.min(startOffset+dataSize, data.length);
		int nextOffset = offset;
		int x = cursorX;
		if(dataSize == 0) {
			flushText(startOffset, 0, false);
			return;
		}
		// Wrap mode 0 breaks only at newlines; mode 1 breaks at any character; other values break
		// at spaces.
		switch(state.wrap) {
		case 0:
			for(;;) {
				if(nextOffset >= endOffset) {
					flushText(startOffset, endOffset, false);
					return;
				}
				charCount++;
				int c = data[nextOffset++] & 0xff;
				switch(c) {
				default:
					break;
				case 10: // '\n'
					flushText(startOffset, nextOffset-1, false);
					startOffset = nextOffset;
					flushLine();
					break;
				case 9: // '\t'
					flushText(startOffset, nextOffset-1, false);
					startOffset = nextOffset;
					// Tab stops fall every eight characters counted since the line start,
					// including the tab; three characters and a tab give charCount 4, so 4 space
					// widths.
					cursorX += charWidths[0x20]*(8-(charCount&7));
					break;
				}
			}

		case 1:
			int lastBreakOffset;
			for(; nextOffset<endOffset;) {
				charCount++;
				int c=data[nextOffset++] & 0xff;
				switch(c) {
				case 10: // '\n'
					flushText(startOffset, nextOffset-1, false);
					startOffset = nextOffset;
					flushLine();
					x = cursorX;
					continue;
				default:
					x += charWidths[c];
					break;
				case 9: // '\t'
					flushText(startOffset, nextOffset-1, false);
					startOffset = nextOffset;
					x = cursorX+=charWidths[0x20]*(8-(charCount&7));
					break;
				}
				// Steps back one byte so the character that overflowed starts the next line.
				if(x > wrapWidth) {
					--nextOffset;
					flushText(startOffset, nextOffset, false);
					startOffset = nextOffset;
					flushLine();
					x = cursorX;
				}
			}

			// Passes wrap true so placeComponent can move the last piece to a new line when it
			// does not fit.
			flushText(startOffset, endOffset, true);
			break;

		default:
			lastBreakOffset = startOffset;
			for (; nextOffset<endOffset;) {
				charCount++;
				int c = data[nextOffset++] & 0xff;
				switch(c) {
				default:
					x += charWidths[c];
					break;

				case 10: // '\n'
					flushText(startOffset, nextOffset-1, false);
					flushLine();
					startOffset = nextOffset;
					x = cursorX;
					lastBreakOffset = nextOffset;
					break;

				case 32: // ' '
					// Break point just after the space, so the space stays at the end of the
					// broken line.
					lastBreakOffset = nextOffset;
					x += charWidths[c];
					break;

				case 9: // '\t'
					flushText(startOffset, nextOffset-1, false);
					x = cursorX+=charWidths[0x20]*(8-(charCount&7));
					// A tab that passes the limit starts a new line, and its advance is applied
					// again from that line's start.
					if(x > wrapWidth) {
						flushLine();
						x = cursorX+=charWidths[0x20]*(8-(charCount&7));
					}
					startOffset = nextOffset;
					lastBreakOffset = nextOffset;
					break;
				}
				// Without a space since startOffset, the word is left to overflow rather than
				// broken. After a break, scanning restarts at the break, so those bytes are
				// counted again.
				if(x > wrapWidth && lastBreakOffset > startOffset) {
					flushText(startOffset, lastBreakOffset, false);
					flushLine();
					nextOffset = startOffset = lastBreakOffset;
					x = cursorX;
				}
			}

			flushText(startOffset, endOffset, true);
			break;
		}
	}
	/**
	 * Lays out each node from currentNode whose position is at most offset, stopping at the first
	 * later one. currentNode ends at the last node laid out. Example: starting at node 4, with
	 * nodes 4 and 5 at or before offset and node 6 after it, currentNode becomes 5.
	 */
	public final void processNodes(int offset) {
		if (currentNode<nodeCount) {
			int i;
			for (i=currentNode;i<nodeCount;i++) {
				final Node n=((Node)nodes.elementAt(i));
				if (!scrollAdjusted && anchorPosition>=0 && n.position>=anchorPosition) {
					Point anchor=null;
					// When the node sits exactly at the anchor, or the panel cannot find the named
					// anchor, the target is one view height below the cursor. findAnchor is called
					// only when the node lies past the anchor.
					if (anchorPosition>=n.position || (anchor=panel.findAnchor(anchorName))==null) {
						anchorY=cursorY+panel.getViewSize().height;
					}
					if (anchor!=null) {
						anchorX=anchor.x;
						anchorY=anchor.y;
					}
					// Extends the content so the scroll target lies inside it.
					maxHeight=Math.max(maxHeight, anchorY);
					panel.refresh();
					panel.scrollTo(Math.max(0,anchorX-insets[0]), anchorY);
					panel.refresh();
					ChipController.debugLog("Formatter: scroll pos was adjusted to "+n.position+" at "+anchorX+"x"+anchorY);
					scrollAdjusted=true;
				}
				if (n.position>offset) break;
				n.layout(this);
			}
			currentNode=i-1;
		}
	}

	public final void shiftComponent(Component component, int dx, int dy) {
		Point p = component.getLocation();
		component.setLocation(p.x+dx, p.y+dy);
	}
	/**
	 * Wrapping is checked only when wordWrap is set. A piece that would pass wrapWidth flushes the
	 * line and moves to the start of the next one.
	 */
	public final void placeComponent(Component component, boolean wordWrap) {
		component.setLocation(cursorX, cursorY);
		Dimension size = component.getSize();
		lineHeight = Math.max(lineHeight, size.height);
		if(!(wordWrap && cursorX+size.width > wrapWidth)) {
			cursorX += size.width;
		} else {
			flushLine();
			component.setLocation(cursorX, cursorY);
			cursorX += size.width;
		}
		// Reuses an existing slot when there is one, and grows the vector only past its size.
		if(componentCount >= components.size())
			components.addElement(component);
		else
			components.setElementAt(component, componentCount);
		componentCount++;
	}
	public final Document getContext() {
		return context;
	}
	public final ThreadGroup getThreadGroup() {
		return threadGroup;
	}
	public DocumentFormatter(DisplayPanel panel, Document context) {
		this.panel = panel;
		// The listener is the panel's host; it stays null without a panel.
		if (this.panel!=null) listener=this.panel.getHost();
		this.context = context;
		setUrl(context.getBaseUrl());
		nodes = context.getNodes();
		nodeCount=nodes.size();
		data = context.getSource();
		setInsets(20, 0, 20, 0);
	}
}
