/**
 * Utility class for closure events.
 */
 public class FrameCloseListener implements java.awt.event.WindowListener{
	public AdcViewFrame frame;

	/*
	 * Frame constructor - association
	 */
	public FrameCloseListener(AdcViewFrame w) {
		frame = w;
		return;
	}

/**
 * Implementation of windowActivated method of WindowListener
 */
public final void windowActivated(java.awt.event.WindowEvent e)
{
	// WindowListener requires all seven methods; only windowClosing does anything.
	return;
}

/**
 * Implementation of windowClosed method of WindowListener
 */
public final void windowClosed(java.awt.event.WindowEvent e)
{
	return;
}

/**
 * Implementation of windowClosing method of WindowListener
 */
public final void windowClosing(java.awt.event.WindowEvent e)
{
	// Acts only for the frame passed to the constructor; events from any other window are ignored.
	if (e.getSource() == frame)
		AdcViewFrame.handleWindowClosing(frame, e);
	return;
}

/**
 * Implementation of windowDeactivated method of WindowListener
 */
public final void windowDeactivated(java.awt.event.WindowEvent e)
{
	return;
}

/**
 * Implementation of windowDeiconified method of WindowListener
 */
public final void windowDeiconified(java.awt.event.WindowEvent e)
{
	return;
}

/**
 * Implementation of windowIconified method of WindowListener
 */
public final void windowIconified(java.awt.event.WindowEvent e)
{
	return;
}

/**
 * Implementation of windowOpened method of WindowListener
 */
public final void windowOpened(java.awt.event.WindowEvent e)
{
	return;
}
}
