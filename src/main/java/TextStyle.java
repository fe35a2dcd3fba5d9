import java.awt.Color;
import java.util.StringTokenizer;

// The TextStyle class represents any text formatting action
public class TextStyle {
	/**
	 * One bit per setting from the constants below. When it is 0, applyStyle and restoreStyle
	 * leave the formatter state alone.
	 */
	public int changeFlags;	// which setting to apply
	public boolean renderText;
	
	// Actual TextAttributes settings...
	public byte align;
	public byte wrap;
	public String fontName;
	public byte fontStyle;
	public int fontSize;
	public Color color;
	
	public String toString() {
		String alignStr="";
		String wrapStr="";
		String fontStyleStr=new String("");
		// align
		switch(align) {
		case 0:
			alignStr="ALIGN_LEFT";
			break;
		case 1:
			alignStr="ALIGN_CENTER";
			break;
		case 2:
			alignStr="ALIGN_RIGHT";
			break;
		}
		// wrap
		switch(wrap) {
		case 0:
			wrapStr="WRAP_NOT";
			break;
		case 1:
			wrapStr="WRAP_CHAR";
			break;
		case 2:
			wrapStr="WRAP_WORD";
			break;
		}
		// fontStyle (2 = bold, 1 = italic, 4 = underlined)
		switch(fontStyle) {
		case 0:
			fontStyleStr="<PLAIN>";
			break;
		default:
			if((fontStyle &2)!=0) fontStyleStr+="<BOLD>";
			if((fontStyle &1)!=0) fontStyleStr+="<ITALIC>";
			if((fontStyle &4)!=0) fontStyleStr
			+="<UNDERLINED>";
			break;
		}
		// changeFlags
		String changeFlagsStr="";
		int flagVal;
		if(changeFlags!=0) {
			for(int i=0; i<=5; i++){
				flagVal=changeFlags&(1<<i);
				// flagVal is either 0 or bit i, so each set bit appends its name once and clear
				// bits match no case.
				switch(flagVal) {
				case ALIGN:
					changeFlagsStr+="<ALIGN>";
					break;
				case WRAP:
					changeFlagsStr+="<WRAP>";
					break;
				case FONT_NAME:
					changeFlagsStr+="<FONTNAME>";
					break;
				case FONT_STYLE:
					changeFlagsStr+="<FONTSTYLE>";
					break;
				case FONT_SIZE:
					changeFlagsStr+="<FONTSIZE>";
					break;
				case COLOR:
					changeFlagsStr+="<COLOR>";
					break;
				}
			}
		} else {//no changes...
			changeFlagsStr="NO";
		}
		
		return (getClass().getName()+
				"[renderText="+renderText+
				",align="+alignStr+
				",wrap="+wrapStr+
				",text settings=["+
				"fontName="+fontName+
				",fontStyle=["+
				fontStyleStr+"]"+
				",fontSize="+fontSize+"]"+
				",color="+color+
				",changes="+changeFlagsStr+"]");
	}
	
	// parseSetting() helper data
	private static final int ALIGN=1<<0;		//1
	private static final int WRAP=1<<1;			//2
	private static final int FONT_NAME=1<<2;	//4
	private static final int FONT_STYLE=1<<3;	//8
	private static final int FONT_SIZE=1<<4;	//16
	private static final int COLOR=1<<5;		//32
	// parseSetting() helper method
	private final void setColor(int r,int g,int b) {
		color= new Color(r, g, b);
	}
	
	// Returns the RHS of "parameter=value" string
	// If no '=' is found, returns null...
	public final String getValue(String str) {
		int idx=str.indexOf('=');
		if(idx==-1) {
			return null;
		} else {
			// Splits at the first '=': "a=b=c" gives key "a" and value "b=c", and "a=" gives an
			// empty value.
			return str.substring((idx+1));
		}
	}
	// Returns LHS of "parameter=value" string.
	public final String getKey(String str) {
		int idx=str.indexOf('=');
		if(idx==-1) {
			return null;
		} else {
			return str.substring(0, idx);
		}
	}
		
	// Parse a settings string and update changeFlags etc.	
	public void parseSetting(String setStr) {
		String key=getKey(setStr);
		String value=getValue(setStr);
		// A non-null key means '=' was found, so value is non-null below.
		if(key==null) return; // not a setting
		// size
		if(key.equals("size")) {
			// value may be absolute or relative; relative values are ignored
			try {
				// Relative sizes like "+1" leave fontSize and its flag unchanged, and so does a
				// non-number.
				if(!value.startsWith("-")&&!value.startsWith("+")) {//explicit font size
					fontSize=Integer.parseInt(value);
					changeFlags|=FONT_SIZE; //if this is reached we had no error
				}
			}catch(NumberFormatException ex) {
				/*@debug*/if(ChipController.debugEnabled) {
					ex.getMessage();
					ex.printStackTrace();
				}
				return;
			}
		} else if(key.equals("color")) {
			try {				//try to parse num:num:num
				StringTokenizer tokens=null;//note: '=' will already have been parsed
				//to get here and will not be included...
				tokens=new StringTokenizer(value,":");
				// these will throw exceptions if not right &
				// we will just return with no changes
				setColor(Integer.parseInt(tokens.nextToken()),
						Integer.parseInt(tokens.nextToken()),
						Integer.parseInt(tokens.nextToken()));
				changeFlags|=COLOR; //if this is reached we had no error
			}catch(IllegalArgumentException|java.util.NoSuchElementException ex) {
				/*@debug*/if(ChipController.debugEnabled) {
					ex.getMessage();
					ex.printStackTrace();
				}
				return;
			}
		} else if(key.equals("style")) {	//style, process style string
										// look at individual chars
			int styleLen=value.length();
			char curChar;
			for(int i=0;i<styleLen;i++) {
				curChar=value.charAt(i);
				switch(curChar) {
				case 'p'://plain
					// 'p' clears bold and italic but keeps the underline bit. Unknown letters are
					// skipped, and FONT_STYLE is set even then.
					fontStyle&=~(2|1);
					break;
				case 'b'://bold
					fontStyle|=2;
					break;
				case 'i'://italic
					fontStyle|=1;
					break;
				case 'u'://underlined
					fontStyle|=4;
					break;
				case 'f'://default font
					fontName=HelpViewerFrame.preferences.fontSettings.fixedFont.getName();
					changeFlags|=FONT_NAME;
					break;
				}
			}
			changeFlags|=FONT_STYLE;	//no error
		} else if(key.equals("align")) {
			// Only the first letter counts. An unknown or empty value still sets ALIGN and keeps
			// the current align.
			switch(value.isEmpty()?' ':value.charAt(0)) {
			case 'l':
				align=0;
				break;
			case 'r':
				align=2;
				break;
			case 'c':
				align=1;
				break;
			}
			changeFlags|=ALIGN;
		} else if(key.equals("wrap")) {
			if(value.equals("not")) {
				wrap=0;
			} else if(value.equals("char")) {
				wrap=1;
			} else if(value.equals("word")) {
				wrap=2;
			}
			// An unknown value still sets WRAP and keeps the current wrap.
			changeFlags|=WRAP;
		} else if(getKey(setStr).equals("render")) {
			// Any value other than exactly "true" turns rendering off.
			renderText=(getValue(setStr).equals("true"))?true:false;
		}
	}
	
	// restore the state that was in effect before the style
	public void restoreStyle(DocumentFormatter fmtr,Node node) {
		// This must mirror applyStyle: it pops only where applyStyle pushed, so renderText and
		// changeFlags must not change between the two calls.
		if(!renderText) fmtr.decrementNoRender();
		if(node.tag.isContainer && changeFlags!=0){
			fmtr.popState();
		}
	}
	
	// merge the current state with style
	public void applyStyle(DocumentFormatter fmtr, Node node) {
		if(!renderText) fmtr.incrementNoRender();
		// check for no changes
		if(changeFlags==0) return;
		TextAttributes attr;
		
		//if the tag is a container, dont destroy the old set... make a new one
		if(node.tag.isContainer) {
			// A container gets a copy that is pushed and later popped. Other tags change the
			// current state in place, and restoreStyle never undoes that.
			attr=new TextAttributes(fmtr.getState());
		} else{
			attr=fmtr.getState();
		}
		// The name comes from the preferences at apply time, not from fontName.
		if((changeFlags&FONT_NAME)!=0) attr.fontName=HelpViewerFrame.preferences.fontSettings.fixedFont.getName();
		if((changeFlags&FONT_SIZE)!=0) attr.fontSize=fontSize;
		// Bits are ORed in, so a style can add bold, italic or underline but never remove
		// inherited ones.
		if((changeFlags&FONT_STYLE)!=0) attr.fontStyle|=fontStyle;
		if((changeFlags&ALIGN)!=0) attr.align=align;
		if((changeFlags&WRAP)!=0) attr.wrap=wrap;
		if((changeFlags&COLOR)!=0) attr.color=color;
		attr.underline=((attr.fontStyle&4)!=0);
		
		//if the tag is a container, use pushState(), otherwise use setState()
		if(node.tag.isContainer) {
			fmtr.pushState(attr);
		} else {
			fmtr.setState(attr);
		}
	}
	
	public void enableRender() {
		renderText=true;
	}
	
	public TextStyle(String settings){
		StringTokenizer tokens;
		enableRender();
		// if settings==null -> no settings
		if(settings==null) {
			return;
		} else {
			// Look at the comma seperated settings string
			// Note : spaces between settings are ignored
			tokens=new StringTokenizer(settings,", ");
			while(tokens.hasMoreTokens()) {
				parseSetting(tokens.nextToken());
			}
		}
	}
}
