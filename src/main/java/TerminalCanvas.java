import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

public class TerminalCanvas extends Canvas implements FocusListener

{	public TerminalCanvas()
	{ initComponent();  
	}

  private final void initComponent() 
  { try 
    { setName ("CRTCanvas");
	    setSize (560, 375);
	    addListeners ();
	    initFontSafely ();
    } 
    catch (Throwable e) {}
  }

	private final void addListeners()
	{	addMouseListener (mouseHandler);
	}
	
	public final boolean isFocusTraversable()
	{	return true;
	}

	public final void focusLost (FocusEvent event)
	{	if (hasFocus) 
	  { hasFocus = false;
		  hideCursor ();
	  }
	}

	public final void focusGained (FocusEvent event)
	{	if (!hasFocus) 
	  { hasFocus = true;
		  showCursor ();
	  }
	}
	
	public final void update (Graphics g)
	{	paint (g);
	}
	
	public final void setCursorVisible (boolean visible)
	{	if (cursorVisible==visible) return;
		cursorVisible = visible;
		if (cursorVisible) showCursor ();
		else hideCursor ();
	}


	public final void writeChar (char c)
	{ Graphics g;

    if (backBuffer==null) createBackBuffer ();
	  g = backBuffer.getGraphics ();

		dirtyWidth = -1;
		if (cursorDrawn)
		{ cursorDrawn = false;
			g.setColor (getBackground ());
			g.setXORMode (Color.red);
			g.fillRect (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
			markDirty (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
			g.setPaintMode ();
			g.setColor (getForeground ());
		}		

		if (c>=' ')
		{ if (screenText[cursorRow][cursorCol]>' ')
			{ g.setColor(getBackground());
				g.fillRect (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
				g.setColor (getForeground());
			}
		
			screenText[cursorRow][cursorCol] = c;
			g.drawChars (screenText[cursorRow], cursorCol, 1, cursorCol*charWidth, cursorRow*lineHeight + ascent);
			markDirty (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
			cursorCol += 1;
			
			if (cursorCol==80)
			{ cursorCol = 0;
				cursorRow += 1;
				if (cursorRow==25)
				{ g.copyArea (0, lineHeight, 80*charWidth, 24*lineHeight,  0, -lineHeight);
					g.setColor (getBackground ());
					g.fillRect (0, 24*lineHeight, 80*charWidth, lineHeight);
					g.setColor (getForeground());
					cursorRow = 24;
					for (int i = 0; i<24; i++) System.arraycopy (screenText[i+1], 0, 
																			                 screenText[i], 0, 80);
				  for (int i = 0; i<80; i++) screenText[cursorRow][i] = ' ';
					markAllDirty ();
				}
			}
		}
		else if (c=='\b')
		{ if (cursorCol>0) cursorCol -= 1;
		}
		else if (c=='\u001A')
		{ for (int i = 0; i<25; i++)
			for (int j = 0; j<80; j++)
				screenText[i][j] = ' ';
			g.setColor (getBackground ());
			g.fillRect (0, 0, screenSize.width, screenSize.height);
			g.setColor (getForeground ());
			cursorRow = cursorCol = 0;
			markAllDirty ();
		}
		else if (c=='\u0007') getToolkit().beep();
		else if (c=='\r') cursorCol = 0;
		else if (c=='\n')
		{ cursorRow += 1;
			if (cursorRow==25)
			{ g.copyArea (0, lineHeight, 80*charWidth, 24*lineHeight, 0, -lineHeight);
				g.setColor (getBackground ());
				g.fillRect (0, 24*lineHeight, 80*charWidth, lineHeight);
				g.setColor (getForeground ());
				cursorRow = 24;
				for (int i = 0; i<24; i++) System.arraycopy (screenText[i+1], 0, 
																  		               screenText[i], 0, 80);
				for (int i = 0; i<80; i++) screenText[cursorRow][i] = ' ';
				markAllDirty ();
			}
		}

		if (hasFocus && cursorVisible)
		{ cursorDrawn = true;
			g.setColor (getBackground ());
			g.setXORMode (Color.red);
			g.fillRect (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
			markDirty (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
			g.setPaintMode ();
			g.setColor (getForeground ());
		}		

		g.dispose ();
		if (dirtyWidth>=0) repaint (dirtyX, dirtyY, dirtyWidth, dirtyHeight);
	}
	

	private final void initFontSafely ()
	{ try {initFont ();}
  	catch (Throwable e) {}
	}


	public final void initFont ()
	{ Font font = new Font ("Monospaced", 0, 12);
		setFont (font);
		FontMetrics fm = getFontMetrics (font);
		ascent = fm.getAscent ();
		fm.getDescent ();
		fm.getLeading ();
		lineHeight = fm.getHeight ();
		charWidth = fm.charWidth ('A');
	
		int height = 25*lineHeight; 
		int width = 80*charWidth;
		setSize (width, height);
		screenSize = new Dimension (width, height);
		
		for (int i = 0; i<25; i++)
  	for (int j = 0; j<80; j++)
  	  screenText[i][j] = ' ';
    cursorRow = cursorCol = 0;		

		addFocusListener (this);		
	}
	
	public final void paint (Graphics g)
	{	if (backBuffer==null) 
		{ createBackBuffer ();
    } 
		g.drawImage (backBuffer, 0, 0, null);
	}
	

  public final void showCursor ()
  { Graphics g;
   
    if (hasFocus && cursorVisible) 
    { if (cursorDrawn) return;
      cursorDrawn = true;
    	g = backBuffer.getGraphics ();
  	  g.setColor (getBackground ());
  	  g.setXORMode (Color.red);
  	  g.fillRect (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
  	  g.setPaintMode ();
  	  g.setColor (getForeground ());
  	  g.dispose ();
  	  repaint (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
  	}
  }


  public final void hideCursor ()
  { Graphics g;
   
    if (!hasFocus || !cursorVisible) 
    { if (!cursorDrawn) return;
      cursorDrawn = false;
    	g = backBuffer.getGraphics ();
  	  g.setColor (getBackground ());
  	  g.setXORMode (Color.red);
  	  g.fillRect (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
  	  g.setPaintMode ();
  	  g.setColor (getForeground ());
  	  g.dispose ();
  	  repaint (cursorCol*charWidth, cursorRow*lineHeight, charWidth, lineHeight);
  	}
  }

  public final Dimension getPreferredSize ()
  { return screenSize;
  }
  
  public final Dimension getMinimumSize ()
  { return screenSize;
  }
  
  
    
  public final void createBackBuffer()

	{	if (backBuffer!=null) return;

		int width = screenSize.width, height = screenSize.height;	
		Frame dummyFrame = new Frame ();
		dummyFrame.addNotify ();
		dummyFrame.setFont (new Font ("Monospaced", 0, 12));
		backBuffer = dummyFrame.createImage (width, height);
		Graphics g = backBuffer.getGraphics ();
		g.setColor (getBackground ());
		g.fillRect (0, 0, width, height);
		if (hasFocus)
		{ cursorDrawn = true;
			g.setXORMode (Color.red);
			g.fillRect (0, 0, charWidth, lineHeight);
			repaint (0, 0, charWidth, lineHeight);
			g.setPaintMode ();
			g.setColor (getForeground());		
		}

		g.dispose ();
		dummyFrame.dispose ();
		requestFocus ();
	}


  private final void focusOnClick (MouseEvent e)
  { 
    try { requestFocus (); } catch (Throwable x) {}
  }

  // Grows the pending repaint rectangle so that it covers the given area.
  private final void markDirty (int x, int y, int width, int	height)
	{	if (dirtyWidth<0)
		{	dirtyX = x;
			dirtyY = y;
			dirtyWidth = width;
			dirtyHeight = height;
			return;
		}
		if (x<dirtyX)
		{	dirtyWidth += dirtyX - x;
			dirtyX = x;
		}
		if (y<dirtyY)
		{	dirtyHeight += dirtyY - y;
			dirtyY = y;
		}
		if (x+width>dirtyX+dirtyWidth) dirtyWidth = x+width-dirtyX;
		if (y+height>dirtyY+dirtyHeight) dirtyHeight = y+height-dirtyY;
	}


  // Marks the whole screen for repainting.
  private final void markAllDirty()
	{	dirtyX = dirtyY = 0;
		dirtyWidth = 80*charWidth;
		dirtyHeight = 25*lineHeight;
	}


  
  
  public Image backBuffer;
  public int dirtyX, dirtyY, dirtyWidth, dirtyHeight;
	public int cursorCol, cursorRow;		
	public boolean cursorDrawn = false, hasFocus = false, cursorVisible = false;
	public int charWidth, ascent, lineHeight;
	public char[][] screenText = new char[25][80];
	public Dimension screenSize = new Dimension (0, 0);
  public TerminalMouseListener mouseHandler = new TerminalMouseListener (this);

  public static void handleMouseClick (TerminalCanvas c, MouseEvent e)
  { c.focusOnClick (e);
  }
}
