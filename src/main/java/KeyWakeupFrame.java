import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Frame showing a single ParallelPortsView and publishing it to listeners as the
 * "parallelPortView" property.
 */
public class KeyWakeupFrame extends Frame implements WindowListener {

  public transient PropertyChangeSupport changeSupport;

  public ParallelPortsView parallelPortView

      = null;

  public ParallelPortsView keyWakeupView

      = null;


  /** Implements interface method */
  public final void windowActivated(WindowEvent e) {}

  /** Implements interface method */
  public final void windowClosed(WindowEvent e) {}

  /** Implements interface method */
  public final void windowClosing(WindowEvent e) {
    if (e.getSource() == this) {
      closeFrame(e);
    }
  }

  /** Implements interface method */
  public final void windowDeactivated(WindowEvent e) {}

  /** Implements interface method */
  public final void windowDeiconified(WindowEvent e) {}

  /** Implements interface method */
  public final void windowIconified(WindowEvent e) {}

  /** Implements interface method */
  public final void windowOpened(WindowEvent e) {}   

  /** Setter for parallelPortView */
  private final void setParallelPortView(ParallelPortsView pV) {
    // Fires only when the view actually changes. The field is assigned before the event, so a
    // listener exception leaves the new view in place.
    if (parallelPortView != pV) {
      try {
        ParallelPortsView oldValue = parallelPortView;
        parallelPortView = pV;
        fireChange("parallelPortView", oldValue, pV);
      }
      catch (Throwable exception) {
      }
    }
  }

  /** Setter for parallelPortView */
  public final void setParallelPort(ParallelPortsView pV) {
    setParallelPortView(pV);
  }

  /** Private initialisation method */
  private final void initComponents() {
    // Any failure during setup is swallowed and leaves a partly built frame.
    try {
      this.setName("KeyWakeupViewFrame");
      this.setTitle("68HC12 Simulator");
      this.setLayout(new BorderLayout());
      this.setSize(426, 240);
      this.setResizable(false);
      this.add(getKeyWakeupView(), "Center");
      addListeners();
    }
    catch (Throwable exception) {
    }
  }

  /** Returns the property change support, creating it on demand */
  public final PropertyChangeSupport getChangeSupport() {
    // Support is created on first use, so events fired before any listener is added go nowhere.
    if (changeSupport == null)
      changeSupport = new PropertyChangeSupport(this);
    return changeSupport;
  }

  /** Getter for parallelPortView */
  public final ParallelPortsView getParallelPortView() {
    return parallelPortView;
  }

  /** Internal method that creates the key wakeup view */
  private final ParallelPortsView getKeyWakeupView() {
    // The view is built once; if construction throws, null is returned.
    if (keyWakeupView == null) {
      try {
        keyWakeupView = new ParallelPortsView();
        keyWakeupView.setName("KeyWakeupView1");
      }
      catch (Throwable exception) {
      }
    }
    return keyWakeupView;
  }

  /** Fire a change event */
  public final void fireChange(
      String propertyName,
      Object oldValue,
      Object newValue) {
    getChangeSupport().firePropertyChange(
        propertyName,
        oldValue,
        newValue);
  }

  /** Adds property change listener to local change event mechanism */
  public final synchronized void addChangeListener(
      PropertyChangeListener listener) {
    getChangeSupport().addPropertyChangeListener(listener);
  }
  
  /** Private helper that refreshes the parallel port */
  private final void refreshParallelPort() {
    try {
      // This runs from the constructor, before any listener can be added, so the initial
      // assignment is never observed by addChangeListener callers.
      setParallelPortView(getKeyWakeupView());
    }
    catch (Throwable exception) {
    }
  }

  /** Adds window listener to frame and sets the parallel port view */
  private final void addListeners() {
    // Registers the frame with itself so windowClosing disposes it.
    this.addWindowListener(this);
    refreshParallelPort();
  }

  /** Closes this frame */
  private final void closeFrame(WindowEvent e) {
    try {
      this.dispose();
    }
    catch (Throwable exception) {
    }
  }

  /** Constructs the key wakeup frame */
  public KeyWakeupFrame() {
    initComponents();
  }
}
