/*
 * Hosts a SerialView in the window's center and re-publishes its "characterIn", "characterOut" and
 * "turbo" changes as "serialView1CharacterIn", "serialView1CharacterOut" and "serialView1Turbo"
 * through the frame's own PropertyChangeSupport. The frame listens both to the view and to its own
 * window events, and disposes itself on a close request. The view and the change support are each
 * created on first access.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SerialViewFrame extends Frame implements WindowListener, PropertyChangeListener {
  public SerialView serialView = null;

  private void initComponents() {
    setName("SerialViewFrame");
    setLayout(new BorderLayout());
    setSize(426,240);
    setTitle("68HC12 Simulator");
    add(getSerialView(), "Center");
    addListeners();
  }

  private void addListeners() {
    addWindowListener( this );
    getSerialView().addChangeListener( this );
  }

  /**
   * Creates the view on first call. If construction throws, the error is swallowed and the field
   * stays null, so the next call tries again and callers can receive null.
   */
  public SerialView getSerialView() {
    if ( serialView == null ) {
      try {
        serialView = new SerialView();
        serialView.setName("SerialView1");
      } catch (Throwable ivjExc) { }
    }
    return serialView;
  }

  public SerialViewFrame() {
    initComponents();
  }

  public void windowOpened(WindowEvent e) { }

  public void windowIconified(WindowEvent e) { }

  public void windowDeiconified(WindowEvent e) { }

  public void windowDeactivated(WindowEvent e) { }

  public void windowClosing(WindowEvent e) {
    if ( e.getSource() == SerialViewFrame.this )
      onWindowClosing(e);
  }

  public void windowClosed(WindowEvent e) { }

  public void windowActivated(WindowEvent e) { }

  /**
   * Transient, so serialization skips it and getChangeSupport rebuilds it on next use. Listeners
   * must be added to this object to receive the relayed events.
   */
  transient public PropertyChangeSupport changeSupport;

  public PropertyChangeSupport getChangeSupport() {
    if ( changeSupport == null ) {
      changeSupport = new PropertyChangeSupport( this );
    }
    return changeSupport;
  }

  /**
   * PropertyChangeSupport fires nothing when old and new values are equal and non-null, so a
   * repeated identical value is not relayed.
   */
  public void relayChange(String propertyName, Object oldValue, Object newValue) {
    getChangeSupport().firePropertyChange( propertyName, oldValue, newValue);
  }

  /**
   * Only events from this frame's own view instance are relayed. Any other property name is
   * ignored.
   */
  public void propertyChange( PropertyChangeEvent e ) {
    if ( e.getSource() == getSerialView() && e.getPropertyName().equals( "characterIn" ) )
      onCharacterInChanged( e );
    if ( e.getSource() == getSerialView() && e.getPropertyName().equals( "characterOut" ) )
      onCharacterOutChanged( e );
    if ( e.getSource() == getSerialView() && e.getPropertyName().equals( "turbo" ) )
      onTurboChanged( e );
  }

  private void onTurboChanged( PropertyChangeEvent e ) {
    try {
      relayChange( "serialView1Turbo", e.getOldValue(), e.getNewValue() );
    } catch (Throwable ivjExc) { }
  }

  private void onCharacterOutChanged( PropertyChangeEvent e ) {
    try {
      relayChange( "serialView1CharacterOut", e.getOldValue(), e.getNewValue() );
    } catch (Throwable ivjExc) { }
  }

  private void onCharacterInChanged( PropertyChangeEvent e ) {
    try {
      relayChange( "serialView1CharacterIn", e.getOldValue(), e.getNewValue() );
    } catch (Throwable ivjExc) { }
  }

  private void onWindowClosing( WindowEvent e ) {
    try {
      dispose();
    } catch (Throwable ivjExc) { }
  }
}
