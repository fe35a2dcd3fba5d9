/*
 * A text field that listens to its own edits and parses each one as a double. A valid number is
 * stored, announced to listeners as a "value" property change, and shown on the normal background.
 * An empty, malformed or out-of-range entry keeps the old value and turns the background to the
 * error colour.
 */
import java.awt.Color;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class RealNumberField extends TextField implements TextListener
{
  /**
   * Transient, so registered listeners are not serialized with the field.
   */
  public transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
  public Color errorColor = Color.red;
  public Color normalColor = null;
  public double value = 0.0D;
  public double minValue = 0.0D;
  /**
   * Bounds apply only while minValue < maxValue. With the default 0 and 0 any number is accepted.
   */
  public double maxValue = 0.0D;

  public final void textValueChanged(TextEvent event)
  {
    // Ignores text events that come from other components.
    if (event.getSource() == this)
      onTextChanged(event);
  }

  public final void setValue(double newValue)
  {
    double oldValue = value;
    setText(Double.toString(newValue));
    this.value = newValue;
    // PropertyChangeSupport drops events whose old and new values are equal, so setting the
    // current value again notifies nobody.
    notifyPropertyChange("value", new Double(oldValue), new Double(newValue));
    setBackground(getNormalColor());
  }

  public final void setNormalColor(Color newNormalColor)
  {
    normalColor = newNormalColor;
  }

  private final void applyValue(double newValue)
  {
    double oldValue = value;
    value = newValue;
    notifyPropertyChange("value", new Double(oldValue), new Double(newValue));
    setBackground(getNormalColor());
  }

  public final void setMaxValue(double newMaxValue)
  {
    maxValue = newMaxValue;
  }

  private final void parseText(String text)
  {
    text = text.trim();
    // Blank input throws, and onTextChanged then shows the error colour.
    if (text.length() == 0)
      throw new NumberFormatException("empty string");
    double value = Double.valueOf(text).doubleValue();
    // the range is only enforced when a valid range (min < max) has been set
    if (getMinValue() < getMaxValue() && (value < getMinValue() || value > getMaxValue()))
      throw new NumberFormatException("number out of range");

    applyValue(value);
  }

  private final void initComponents()
  {
    try {
      // Unless a normal colour was already set, the background at construction becomes the colour
      // that later edits revert to.
      if(getNormalColor() == null)
      {
        setNormalColor(getBackground());
      }
      setName("RealNumberInput");
      setSize(24, 23);
      registerListeners();
    }
    catch(Throwable t) {
      
    }
    // Runs even if setup failed.
    setBackground(getNormalColor());
  }

  private final void registerListeners()
  {
    addTextListener(this);
  }

  public RealNumberField()
  {
    initComponents();
  }

  public final double getValue()
  {
    return value;
  }

  public final Color getNormalColor()
  {
    return normalColor;
  }

  public final double getMinValue()
  {
    return minValue;
  }

  public final double getMaxValue()
  {
    return maxValue;
  }

  public final Color getErrorColor()
  {
    return errorColor;
  }

  private final void applyErrorBackground(Throwable throwable)
  {
    try {
      setBackground(getErrorColor());
    }
    catch(Throwable t) {
      
    }
  }

  private final void onTextChanged(TextEvent event)
  {
    try {
      parseText(getText());
      applyNormalBackground();
    }
    catch(Throwable throwable) {
      // On any failure the stored value stays as it was. Only the colour changes.
      applyErrorBackground(throwable);
    }
  }

  private final void applyNormalBackground()
  {
    try {
      setBackground(getNormalColor());
    }
    catch(Throwable t) {
      
    }
  }

  public final void notifyPropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    changes.firePropertyChange(propertyName, oldValue, newValue);
  }

  /**
   * Listeners added here receive the "value" events from both setValue and accepted edits.
   */
  public final synchronized void addChangeListener(PropertyChangeListener listener)
  {
    changes.addPropertyChangeListener(listener);
  }
}
