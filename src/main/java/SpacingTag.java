/*
 *
 * Tag style that adjusts the margins and breaks the line.
 *
 */

public class SpacingTag extends TextStyle {
    /**
     * -1 means the default advance of 16 in applyLineBreak.
     */
    public int lineBreak;
    /**
     * -1 means no absolute margin; otherwise applyStyle turns it into leftOffset relative to the
     * current margin.
     */
    public int absoluteLeft;
    public int leftOffset;
    public int absoluteRight;
    public int rightOffset;

    final public String toString() {
	return super.toString();
    }

    final public void restoreStyle(DocumentFormatter layout, Node node) {
        // Subtracts the offsets stored by applyStyle, then breaks the line before the text
        // attributes revert.
        layout.setLeftMargin(layout.getLeftMargin() - leftOffset);
	layout.setRightMargin(layout.getRightMargin() - rightOffset);
	applyLineBreak(layout);

	/*
	 * Set text attributes in layout.
	 *
	 */

	super.restoreStyle(layout, node);
    }

    final public void applyStyle(DocumentFormatter layout, Node node) {

	/*
	 * Calculate offsets if absolute margins are specified.
	 *
	 */

	if (absoluteLeft != -1)
	    leftOffset = absoluteLeft - layout.getLeftMargin();
	if (absoluteRight != -1)
	    rightOffset = absoluteRight - layout.getRightMargin();

	/*
	 * Adjust margins if offset are specified.
	 *
	 */
	
        layout.setLeftMargin(layout.getLeftMargin() + leftOffset);
	layout.setRightMargin(layout.getRightMargin() + rightOffset);
	applyLineBreak(layout);
	
	/*
	 * Set text attributes in layout.
	 *
	 */

	super.applyStyle(layout, node);
    }

    /*
     * Accessors.
     *
     */

    final public void setLineBreak(int value) {
	lineBreak = value;
    }
    
    /*
     * Abstract class overrides.
     * 
     */

    final public void parseSetting(String setting) {
        String key = getKey(setting);
        String value = getValue(setting);

	/*
	 * Handle settings defined in derived classes.
	 *
	 */

	if (key == null)
	    return;
	if (key.equals("break")) {
	    try {
		setLineBreak(Integer.parseInt(value));
	    }
	    catch (NumberFormatException e) {
		setLineBreak(-1);
	    }
	}
	else if (key.equals("leftmargin")) {
	    try {
		// "+8" gives offset 8, "-8" gives -8, and "20" gives absolute 20 with offset 0; an
		// unparsable value clears both.
		if (value.startsWith("+"))
		    leftOffset = Integer.parseInt(value.substring(1));
		else if (value.startsWith("-"))
		    leftOffset = Integer.parseInt(value);
		else { 
		    leftOffset = 0;
		    absoluteLeft = Integer.parseInt(value);
		}
	    }
	    catch (NumberFormatException e) {
		leftOffset = 0;
		absoluteLeft = -1;
	    }
	}
	else if (key.equals("rightmargin")) {
	    try {
		// Signed right-margin values are relative offsets; unsigned ones are absolute.
		if (value.startsWith("+") || value.startsWith("-"))
		    rightOffset = Integer.parseInt(value);
		else {
		    rightOffset = 0;
		    absoluteRight = Integer.parseInt(value);
		}
	    }
	    catch (NumberFormatException e) {
		rightOffset = 0;
		absoluteRight = -1;
	    }
	}
	else {

	    /*
	     * Pass other settings on to the superclass.
	     *
	     */

	    super.parseSetting(setting);
	}
    }

    /**
     * Resets to the default break and to no margin changes after the superclass's own reset.
     */
    final public void enableRender() {
	super.enableRender();
	setLineBreak(-1);
	absoluteRight = absoluteLeft = -1;
	rightOffset = leftOffset = 0;
    }

    /*
     * Other methods.
     *
     */

    final public void applyLineBreak(DocumentFormatter layout) {
	// Advances the layout by the configured amount, or by 16 when lineBreak is -1.
	layout.advance(lineBreak == -1 ? 16 : lineBreak);
    }
    
    /*
     * Constructor.
     *
     */

    public SpacingTag(String settings) {
	super(settings);
    }
}
