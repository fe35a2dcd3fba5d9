import java.awt.Color;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* A TextField that maintains a real (floating-point) number value.
*/
public class FloatNumberInput extends TextField implements java.awt.event.TextListener, java.beans.PropertyChangeListener {

    public static long serialVersionUID;
    public String initialValue = "0";
    public double value = 0;
    public transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    public double minValue = 0;
    public double maxValue = 0;
    public Color errorColor = Color.red;
    public Color backgroundColor = null;
    public double scale = 1;
    public double offset = 0;

    /** Text change event listener. */
    public final void textValueChanged(TextEvent event) {
        if (event.getSource() == this) {
            onTextChanged(event);
        }
    }

    /** Value property setter. */
    public final void setValue(double newValue) {
        double oldValue = this.value;
        this.value = newValue;
        // No event is fired when the old and new values are equal.
        fireChange("value", new Double(oldValue), new Double(newValue));
    }

    /** BackgroundColor property setter. */
    public final void setBackgroundColor(Color newBackgroundColor) {
        this.backgroundColor = newBackgroundColor;
    }

    /** MinValue property setter. */
    public final void setMinValue(double newMinValue) {
        this.minValue = newMinValue;
    }

    /** MaxValue property setter. */
    public final void setMaxValue(double newMaxValue) {
        this.maxValue = newMaxValue;
    }

    /** InitialValue property setter. */
    public final void setInitialValue(String newInitialValue) {
        String oldInitialValue = this.initialValue;
        this.initialValue = newInitialValue;
        // PropertyChangeSupport fires nothing when the old and new strings are equal, so setting
        // the same initial value again does not reset the text.
        fireChange("initialValue", oldInitialValue, newInitialValue);
    }

    /** InitialValue property change event listener. */
    public final void propertyChange(PropertyChangeEvent event) {
        // The field's own "value" events from setValue also arrive here and are ignored.
        if (event.getSource() == this && event.getPropertyName().equals("initialValue")) {
            onInitialValueChanged(event);
        }
    }

    /** Translate input string to number. */
    private final void parseValue(String newValue) {
        String trimmedText = newValue.trim();
        // Blank or whitespace-only text counts as invalid, so an empty initial value never changes
        // the value.
        if (trimmedText.length() == 0) {
            throw new NumberFormatException("empty string");
        }
        // Unparsable text throws NumberFormatException here and leaves the value unchanged.
        double parsedValue = new Double(trimmedText).doubleValue();
        // The range is enforced only when min is below max; with the defaults 0 and 0, any number
        // is accepted. The check uses the typed number, before scale and offset are applied.
        if ( (getMinValue() < getMaxValue()) &&    // if enforcing range...
             ((parsedValue < getMinValue()) || (parsedValue > getMaxValue()))) {
            throw new NumberFormatException("number out of range");
        }
        // For text "2.5", scale 2 and offset 1, the stored value is 6.0.
        double finalValue = (parsedValue * getScale()) + getOffset();
        // store scaled and offset number
        setValue(finalValue);
    }

    /** Initialize all auxiliary components (used internally). */
    private final void initComponents() {
        try {
            // default background color: current background
            if (this.getBackgroundColor() == null) {
                setBackgroundColor(this.getBackground());
            }
            // attributes
            this.setName("FloatNumberInput");
            this.setSize(31, 23);
            registerListeners();
        } catch (Throwable __e) {
            // intentionally empty
        }
        // This is outside the try block, so the normal color is applied even if the setup above
        // failed.
        this.setBackground(getBackgroundColor());
    }

    /** Register event listeners (used internally). */
    private final void registerListeners() {
        this.addTextListener(this);
        // The field listens to its own property changes so that setting initialValue updates both
        // text and value.
        this.addChangeListener(this);
    }

    /** Get Value property. */
    public final double getValue() {
        return value;
    }

    /** Get BackgroundColor property. */
    public final Color getBackgroundColor() {
        return backgroundColor;
    }

    /** Get Scale property. */
    public final double getScale() {
        return scale;
    }

    /** Get Offset property. */
    public final double getOffset() {
        return offset;
    }

    /** Get MinValue property. */
    public final double getMinValue() {
        return minValue;
    }

    /** Get MaxValue property. */
    public final double getMaxValue() {
        return maxValue;
    }

    /** Get ErrorColor property. */
    public final Color getErrorColor() {
        return errorColor;
    }

    /** InitialValue property getter. */
    public final String getInitialValue() {
        if (initialValue == null) {
            try {
                // default initialValue: <EMPTY>
                initialValue = new String();
            } catch (Throwable __e) {
                System.err.println("Exception creating initialValue property.");
            }
        }
        return initialValue;
    }

    /** Add PropertyChangeListener. */
    public final synchronized void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /** Notify all change listeners. */
    public final void fireChange(String propertyId, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyId, oldValue, newValue);
    }

    /** Initial value is already stored, only set as value. */
    private final void parseInitialValue() {
        try {
            parseValue(getInitialValue());
        } catch (Throwable __e) {
            // intentionally empty
        }
    }

    /** Actual value may have been validated and scaled, set text anew. */
    private final void onInitialValueChanged(PropertyChangeEvent event) {
        try {
            setText(getInitialValue());
            // A bad initial value is ignored silently: value and background stay as they were.
            parseInitialValue();
        } catch (Throwable __e) {
            // intentionally empty
        }
    }

    /** Background color indicates valid value. */
    private final void applyBackgroundColor() {
        try {
            setBackground(getBackgroundColor());
        } catch (Throwable __e) {
            // intentionally empty
        }
    }

    /** Error color as background indicates invalid value. */
    private final void applyErrorColor(Throwable newThrowable) {
        try {
            setBackground(getErrorColor());
        } catch (Throwable __e) {
            // intentionally empty
        }
    }

    /** Text change event handler. */
    private final void onTextChanged(TextEvent event) {
        try {
            // Any parse or range failure keeps the previous value and only switches the background
            // to the error color.
            parseValue(getText());
            applyBackgroundColor();
        } catch (Throwable __e) {
            applyErrorColor(__e);
        }
    }

    /** Control constructor. */
    public FloatNumberInput() {
        initComponents();
    }

}
