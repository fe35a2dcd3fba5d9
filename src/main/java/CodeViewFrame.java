import java.awt.Frame;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;

/**
 * A frame holding one CodeViewer that fills its center. It passes memory events to the viewer and
 * re-announces the viewer's memoryModel changes to its own listeners under the name
 * "codeViewer1MemoryModel".
 */
public class CodeViewFrame extends Frame
	implements WindowListener, PropertyChangeListener {
	public CodeViewer codeViewer = null;
	public transient java.beans.PropertyChangeSupport changeSupport;
private void addListeners() {
	addWindowListener(this);
	// Needed so that propertyChange hears the viewer's memoryModel changes and can forward them.
	getCodeViewer().listenChanges(this);
	return;
}
/**
 * Dispose of the frame.
 */
private void closeWindow(java.awt.event.WindowEvent e) {

	try {
		// Closing only disposes this frame and does not end the program; any exception from
		// dispose is dropped.
		dispose();
	} catch (Throwable t) {

	}
}
/**
 * @param propertyName java.lang.String
 * @param oldValue java.lang.Object
 * @param newValue java.lang.Object
 */
public final void fireChange(String propertyName, Object oldValue, Object newValue) {
	getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	return;
}
public CodeViewFrame() {
    super();
    initUi();
}
/**
 * Return the ChangeSupport property value.
 * @return PropertyChangeSupport
 */
public final java.beans.PropertyChangeSupport getChangeSupport() {
	// Created on first use. The field is transient, so it is null after deserialization and gets
	// rebuilt here.
	if (changeSupport == null) {
		changeSupport = new java.beans.PropertyChangeSupport(this);
	};
	return changeSupport;
}
/**
 * Return the CodeViewer1 property value.
 * @return CodeViewer
 */
private CodeViewer getCodeViewer() {
	// If construction throws, the field stays null and the next call tries again.
	if (codeViewer == null) {
	try {
	/* Create part id=CodeViewer1 */
	codeViewer = new CodeViewer();
	codeViewer.setName("CodeViewer1");
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return codeViewer;
}
/**
 * Initializes the GUI components.
 */
private void initUi() {
		setName("CodeViewFrame");
		setLayout(new java.awt.BorderLayout());
		setSize(426, 240);
		setTitle("68HC12 Simulator");
		add(getCodeViewer(), "Center");
		addListeners();
	return;
}
/**
 * Pass a memory access on to the code viewer.
 */
public final void notifyAccess(MemoryEvent event) {

	
	getCodeViewer().updateAt(event);
}
/**
 * Refresh the code viewer's lines.
 */
public final void notifyRefresh() {

	
	getCodeViewer().refresh();
}

/**
 * Forward the code viewer's memory model change to this frame's listeners.
 * @param e java.beans.PropertyChangeEvent
 */
private void onViewModelChanged(java.beans.PropertyChangeEvent e) {
	try {
		// PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
		fireChange("codeViewer1MemoryModel",e.getOldValue(),e.getNewValue());
	} catch (Throwable t) {

	}
}

public final void propertyChange(java.beans.PropertyChangeEvent evt) {
	// Only memoryModel changes from this frame's own viewer are forwarded; every other property is
	// ignored.
	if (evt.getSource() == getCodeViewer() && evt.getPropertyName().equals("memoryModel")) 
		onViewModelChanged(evt);
	return;
}
/**
 * @param model MemoryDevice
 */
public final void setMemoryModel(MemoryDevice model) {
	// The viewer fires memoryModel for this, which rebuilds its listing and also reaches
	// propertyChange here.
	getCodeViewer().setMemoryModel(model);
	return;
}
/**
 * Invoked when the Window is set to be the user's
 * active window.
 */
public final void windowActivated(java.awt.event.WindowEvent e) {
	return;
}
/**
 * Invoked when a window has been closed as the result
 * of calling dispose on the window.
 */
public final void windowClosed(java.awt.event.WindowEvent e) {
	return;
}
/**
 * Invoked when the user attempts to close the window
 * from the window's system menu.
 */
public final void windowClosing(java.awt.event.WindowEvent e) {
	if (e.getSource() == this) 
		closeWindow(e);
	return;
}
/**
 * Invoked when the window is no longer the user's
 * active window.
 */
public final void windowDeactivated(java.awt.event.WindowEvent e) {
	return;
}
/**
 * Invoked when a window is changed from a minimized
 * to a normal state.
 */
public final void windowDeiconified(java.awt.event.WindowEvent e) {
	return;
}
/**
 * Invoked when a window is changed from a normal to a
 * minimized state.
 */
public final void windowIconified(java.awt.event.WindowEvent e) {
	return;
}
/**
 * Invoked the first time a window is made visible.
 */
public final void windowOpened(java.awt.event.WindowEvent e) {
	return;
}
}
