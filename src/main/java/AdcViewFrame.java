/**
 * Top-level window holding one AdcView; closing it disposes the frame.
 */
public class AdcViewFrame extends java.awt.Frame {
	public AdcView adcView = null;
	/**
	 * Built during field initialization, before the constructor body runs, so addListeners can
	 * register it.
	 */
	public FrameCloseListener windowListener = new FrameCloseListener(this);

public AdcViewFrame() {
	super();
	initialize();
}

	/**
	 * Entry point for FrameCloseListener, which cannot call the private closeWindow.
	 */
	public static void handleWindowClosing(AdcViewFrame f, java.awt.event.WindowEvent e) {
		f.closeWindow(e);
	}

/**
 * Initialize the class.
 */
private final void initialize() {
	try {
		setName("ADCViewFrame");
		setLayout(new java.awt.BorderLayout());
		setSize(215, 238);
		setTitle("68HC12 Simulator");
		add(getAdcView(), "Center");
		addListeners();
	} catch (java.lang.Throwable ivjExc) {
	}
}

/**
 * Hook up the listeners for this object
 */
private final void addListeners() {
	addWindowListener(windowListener);
}

/**
 * Gets the adcView property value.
 * @return The adcView property value.
 */
public final AdcView getAdcView() {
	if (adcView == null) {
		try {
			adcView = new AdcView();
			adcView.setName("ADCView1");
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return adcView;
}

	/**
	 * Disposes the frame when it is being closed.
	 */
	private final void closeWindow(java.awt.event.WindowEvent e) {
		try {
			// dispose releases the window; it does not end the program.
			dispose();
			} catch (java.lang.Throwable ivjExc) {
		}
	}
}
