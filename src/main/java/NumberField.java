import java.awt.Color;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeSupport;

/**
 * Basic numeric input field with inline validation feedback.
 * <p>
 * Parses text as hexadecimal, or as decimal when it starts with '+' or '-',
 * and colors the field with the error color when the text is invalid.
 */
public class NumberField extends TextField implements TextListener {

    // instance fields
    public transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Shown while the text fails to parse.
     */
    public Color errorColor = Color.red;
    public Color defaultBackground = null;
    /**
     * Holds the last value that parsed; a failed parse leaves it unchanged.
     */
    public int value = 0;
    public boolean parsed = false;
    /**
     * Range checking applies only when min < max. The default of 0 and 0 turns it off.
     */
    public int min = 0;
    public int max = 0;
    public int digits = 0;

    /**
     * NumberField constructor comment.
     */
    public NumberField() {
        super();
        buildUi();
    }

    /**
     * Fires property change.
     * @param property String.
     * @param oldValue Object.
     * @param newValue Object.
     */
    public void firePropertyChange(java.lang.String property, java.lang.Object oldValue, java.lang.Object newValue) {
        changeSupport.firePropertyChange(property, oldValue, newValue);
    }

    /**
     * Access the stored default background color.
     * @return the background color to use when the field parses successfully.
     */
    public Color getDefaultBackground() {
        return defaultBackground;
    }

    /**
     * Access the parsed integer value.
     * @return last successfully parsed value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Query whether the most recent text parsed successfully.
     * @return {@code true} if the last text passed validation.
     */
    public boolean isParsed() {
        return parsed;
    }

    /**
     * Helper capturing the input event and forwarding to the handler.
     * @param e java.awt.event.TextEvent.
     */
    public void textValueChanged(TextEvent e) {
        // global change state
		if (e.getSource() == this){
			// Only this field's own text events are parsed.
			onTextChanged(e);
		}

    }

    /**
     * Sets the value and shows it as hexadecimal text, padded to the number of digits when set;
     * a negative value as signed decimal text, as the field parses it.
     * @param val int
     */
    public void setValue(int val) {
        // Boxed as Double for the event; PropertyChangeSupport skips firing when old and new are
        // equal.
        double oldValue = value;
        if (val < 0)
            setText(Integer.toString(val));
        else if (this.getDigits() > 0)
            setText(ChipController.toHexWidth(val, this.getDigits()));
        else
            setText(Integer.toString(val, 16));
        // The text form matches what parseText reads back. A negative value such as -12 becomes
        // "-12" and is read as decimal; 255 becomes "ff" and is read as hex.
        value = val;
        firePropertyChange("value", new Double(oldValue), new Double(val));

        // Notify view
        setBackground(getDefaultBackground());
        // No range check here, so a value outside min..max still counts as parsed.
        parsed = true;
    }

    public void setDefaultBackground(Color color) {
        defaultBackground = color;
    }

    /**
     * Stores a parsed value without changing the text.
     * @param val int
     */
    private void applyValue(int val) {
        double oldValue = value;
        value = val;
        firePropertyChange("value", new Double(oldValue), new Double(val));

        // Notify view
        setBackground(getDefaultBackground());
        parsed = true;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Specify the number of hexadecimal digits the value is shown with.
     * @param digits int
     */
    public void setDigits(int digits) {
        this.digits = digits;
    }

    /**
     * Parses the text and stores the value.
     * @param val String, hexadecimal, or decimal when prefixed with '+' or '-'.
     * @exception NumberFormatException if the text is empty, invalid or out of range.
     */
    private void parseText(String val)
            throws NumberFormatException {
        // Cleared first, so any throw below leaves the field marked as unparsed.
        parsed = false;
        String str = val.trim();
        if (str.length() == 0)
            throw new NumberFormatException("empty string");

        java.lang.Integer newValue = null;
        // A leading '+' is stripped and the rest read as decimal. A leading '-' is kept so
        // Integer.valueOf reads a negative decimal. Anything else is hex. So "+20" gives 20, "-20"
        // gives -20 and "20" gives 32. Hex above 7FFFFFFF throws.
        if (str.charAt(0) == '+') newValue = Integer.valueOf(str.substring(1), 10);
        else if (str.charAt(0) == '-') newValue = Integer.valueOf(str, 10);
        else newValue = Integer.valueOf(str, 16);
        // Bounds are inclusive. With 0..255, "FF" passes and "100" (256) fails.
        if (getMin() < getMax()) {
            // Range checking
            if ((newValue < getMin()) || (newValue > getMax()))
                throw new NumberFormatException("number out of range");
        }
        applyValue(newValue);
        parsed = true;
    }

    /**
     * Initialize the class.
     */
    private void buildUi() {
        try {
            if (this.getDefaultBackground() == null) {
                setDefaultBackground(getBackground());
            }
            setName("NumberInput");
            setSize(125, 30);
            setDefaultBackground(Color.white);
            /* register listeners */
            registerListeners();
        } catch (java.lang.Throwable e) {
        }

        // This is outside the try, so the background is set even if setup throws.
        setBackground(getDefaultBackground());
    }

    /**
     * register listeners method.
     */
    private void registerListeners() {
        addTextListener(this);
    }

    /**
     * Accessor for Min property.
     * @return int
     */
    public int getMin() {
        return min;
    }

    /**
     * Accessor for Max property.
     * @return int
     */
    public int getMax() {
        return max;
    }

    /**
     * Access the error highlight color shown when parsing fails.
     * @return the color applied when parsing fails.
     */
    public Color getErrorColor() {
        return errorColor;
    }

    /**
     * Retrieve the configured number of digits.
     * @return value passed to the hex formatter when setting the value.
     */
    public int getDigits() {
        return digits;
    }

    /**
     * Changes the field background to the stored default color.
     */
    private void restoreBackground() {
        try {
            setBackground(getDefaultBackground());
        } catch (java.lang.Throwable e) {
        }
    }

    /**
     * Changes the field background to indicate a parse failure.
     * @param e java.lang.Throwable the error that caused the failure.
     */
    private void showError(Throwable e) {
        try {
            setBackground(getErrorColor());
        } catch (java.lang.Throwable ex) {
        }
    }

    /**
     * Event handler triggered when the text content changes.
     * @param event java.awt.event.TextEvent
     */
    private void onTextChanged(TextEvent event) {
        try {
            // The background is restored only when parsing throws nothing.
            parseText(getText());
            restoreBackground();
        } catch (Throwable e) {
            showError(e);
        }
    }
}
