/*
 * Holds one set of text formatting values: color, font name, style bits, size, underline flag,
 * alignment, wrap mode and margins. A default constructor seeds it from the preference font, a
 * copy constructor copies it field by field, and toString prints a readable form.
 */
import java.awt.Color;

/*
 *
 * Specifies text spacing, color and style.
 *
 *
 */

public class TextAttributes {
    public byte align;
    public byte wrap;
    public Color color;
    public int fontSize;
    public byte fontStyle;
    public String fontName;
    public boolean underline;
    public int leftMargin;
    public int rightMargin;

    final public String toString() {

	/*
	 * Create string representation of font style hierarchy.
	 *
	 */

	String style = "";
	// toString reads the style bits as 1 italic, 2 bold, 4 underlined: 3 prints "<ITALIC><BOLD>",
	// and 0 prints "<PLAIN>".
	if ((fontStyle & 1) != 0)
	    style += "<ITALIC>";
	if ((fontStyle & 2) != 0)
	    style += "<BOLD>";
	if ((fontStyle & 4) != 0)
	    style += "<UNDERLINED>";
	if (style.length() == 0)
	    style = "<PLAIN>";

	/*
	 * Create string representation of text wrap value.
	 *
	 */

	String wrapValue = "WRAP_NOT", alignValue = "ALIGN_LEFT";
	// wrap 1 and 2 print as char and word wrap; align 1 and 2 print as center and right; any other
	// value prints WRAP_NOT or ALIGN_LEFT.
	if (wrap == 1)
	    wrapValue = "WRAP_CHAR";
	if (wrap == 2)
	    wrapValue = "WRAP_WORD";
	if (align == 1)
	    alignValue = "ALIGN_CENTER";
	if (align == 2)
	    alignValue = "ALIGN_RIGHT";    

	return (this.getClass().getName() + "[" +
		"color=" + color + "," +
		"fontName=" + fontName + "," +
		"fontStyle=" + style + "," +
		"fontSize=" + fontSize + "," +
		"underline=" + underline + "," +
		"align=" + alignValue + "," +
		"wrap=" + wrapValue + ","+
		"leftMargin=" + leftMargin + "," +
		"rightMargin=" + rightMargin + "]");
    }

    /*
     * Copy constructor.
     *
     */
    
    public TextAttributes(TextAttributes attrs) {
        color = attrs.color;
	fontName = attrs.fontName;
	fontStyle = attrs.fontStyle;
	fontSize = attrs.fontSize;
	underline = attrs.underline;
	align = attrs.align;
	wrap = attrs.wrap;
	leftMargin = attrs.leftMargin;
	rightMargin = attrs.rightMargin;
    }

    /*
     *
     * Constructor.
     *
     */
    
    public TextAttributes() {
        // Defaults are black, word wrap, left alignment and zero margins, with the preference
        // font's name and size.
        color = Color.black;
	fontName = HelpViewerFrame.preferences.fontSettings.defaultFont.getName();
	fontStyle = 0;
	fontSize = HelpViewerFrame.preferences.fontSettings.defaultFont.getSize();
	align = 0;
	wrap = 2;
	leftMargin = 0;
	rightMargin = 0;
    }
}
