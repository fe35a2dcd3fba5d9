/**
 * AWT panel acting as a serial terminal: keys typed on its canvas become a single pending input
 * character, and characters passed to setOutputCharacter are drawn on the canvas. Output goes
 * through the panel's own property change support. setOutputCharacter fires characterOut, the
 * panel listens to itself, and propertyChange takes the character with consumeOutputCharacter and
 * draws it as text or as hex. The input slot is overwritten by each key and emptied to -1 by
 * consumeInputCharacter. Setting a key hides the canvas cursor and consuming it shows the cursor
 * again. Child components are created lazily by their getters, and any creation errors are
 * swallowed.
 */
public class SerialView extends java.awt.Panel implements java.awt.event.ActionListener, java.beans.PropertyChangeListener, java.awt.event.KeyListener, java.awt.event.ItemListener {

	// Public delegates

	public void clearScreen() {
		// Clearing goes through the character stream: control character 0x1A is written to the
		// canvas like any output.
		getCanvas().writeChar((char)0x1A);
	}

	// Internal state

	public int 		inputCharacter = 0;
	public boolean binaryDisplay = false;
	public boolean turbo = false;
	/**
	 * Both character fields hold -1 once consumed; until then they hold the last value set.
	 */
	public int		outputCharacter = 0;
	
	// Views or parts thereof

	public java.awt.Label 		inputLabel = null;
	public java.awt.Label 		titleLabel = null;
	public java.awt.Panel 		panel = null;
	public java.awt.Button 	clearButton = null;
	public TerminalCanvas  	canvas = null;
	public java.awt.Checkbox 	binaryCheckbox = null;
	public java.awt.Checkbox 	turboCheckbox = null;

	// Event registry

	public transient java.beans.PropertyChangeSupport changeSupport;

	// Accessors

	private final void setTurbo(boolean newTurboState) {		
		boolean oldValue = turbo;
		turbo = newTurboState;
		// Only stores turbo and announces it to property listeners; within this class only isTurbo
		// reads it.
		fireChange("turbo",new Boolean(oldValue),new Boolean(newTurboState));
	}

	public final void setOutputCharacter(int newOutputCharacterValue) {
		int oldValue = outputCharacter;
		outputCharacter = newOutputCharacterValue;
		// Firing this event is what gets the character drawn, through propertyChange.
		// PropertyChangeSupport drops events whose old and new values are equal, so the reset to
		// -1 on consumption matters: sending 65 twice fires -1 to 65 both times.
		fireChange("characterOut",new Integer(oldValue),new Integer(newOutputCharacterValue));
	}

	private final void setInputCharacter(int newInputCharacterValue) {		
		int oldValue = inputCharacter;
		inputCharacter = newInputCharacterValue;
		// Shows the pending key in hex and hides the cursor until consumeInputCharacter takes the
		// key.
		getInputLabel().setText("Input Character " + ChipController.toHexByte(newInputCharacterValue));
		getCanvas().setCursorVisible(false);
		fireChange("characterIn",new Integer(oldValue),new Integer(newInputCharacterValue));
	}

	public final void setBinaryDisplay(boolean newBinaryMode) {
		binaryDisplay = newBinaryMode;
	}

	public final boolean isTurbo() {
		return turbo;
	}

	public final void processKey(java.awt.event.KeyEvent k) {
		char keyChar = k.getKeyChar();
		// Plain Enter is sent as carriage return 13; Ctrl+Enter keeps line feed 10.
		if (keyChar == '\n')	
			if ((k.getModifiers() & java.awt.event.InputEvent.CTRL_MASK) == 0)
				keyChar = '\r';
		k.consume();
		setInputCharacter(keyChar);
	}

	public final void showCharacter(int newValue) {
		// Binary mode writes the byte as two uppercase hex digits and two spaces. For 0x3C, 3
		// gives 48+3 = '3' and 12 gives 12-10+65 = 'C', so the output is "3C  ".
		if (binaryDisplay) {
			int vHigh = (newValue & 0xF0) >> 4;
			getCanvas().writeChar((char)((vHigh > 9) ? vHigh-10+65 : vHigh+48));
			int vLow = (newValue & 0x0F);
			getCanvas().writeChar((char)((vLow > 9) ? vLow-10+65 : vLow+48));
			getCanvas().writeChar(' ');
			getCanvas().writeChar(' ');
		} else
			getCanvas().writeChar((char)newValue);
	}

	public SerialView() {
		initialize();
	}

	// PropertyChangeListener contract

	public final synchronized void removeChangeListener(java.beans.PropertyChangeListener newListener) {
		getChangeSupport().removePropertyChangeListener(newListener);
	}

	public final void propertyChange(java.beans.PropertyChangeEvent newEvent) {
		// Only this panel's own characterOut events are drawn; turbo and characterIn events are
		// ignored here.
		if (newEvent.getSource() == this) {
			if (newEvent.getPropertyName().equals("characterOut"))
				onOutputChanged(newEvent);
		}
	}

	public final void keyTyped(java.awt.event.KeyEvent newEvent) {
		// A key counts only when typed on the canvas, the component this listener is registered
		// on.
		if (newEvent.getSource() == getCanvas())
			onKeyTyped(newEvent);
	}

	public final void keyReleased(java.awt.event.KeyEvent newEvent) {
		;
	}

	public final void keyPressed(java.awt.event.KeyEvent newEvent) {
		;
	}

	public final void itemStateChanged(java.awt.event.ItemEvent newEvent) {
		if (newEvent.getSource() == getTurboCheckbox())
			onTurboChanged(newEvent);
		if (newEvent.getSource() == getBinaryCheckbox())
			onBinaryChanged(newEvent);
	}

	private final void initialize() {
		try {
			// Puts the control panel on top and the canvas in the centre, then wires the
			// listeners. A failure is swallowed and leaves the view partly built and possibly
			// without listeners.
			setName("SerialView");
			setLayout(new java.awt.BorderLayout());
			setSize(478,246);
			add(getPanel(),"North");
			add(getCanvas(),"Center");
			addListeners();
		} catch (java.lang.Throwable e) {
			;
		}
	}

	private final void addListeners() {
		// The panel listens to its own property changes; without this, output would never reach
		// showCharacter.
		addChangeListener(this);
		getTurboCheckbox().addItemListener(this);
		getCanvas().addKeyListener(this);
		getClearButton().addActionListener(this);
		getBinaryCheckbox().addItemListener(this);
	}

	public final java.beans.PropertyChangeSupport getChangeSupport() {
		// Created on first use, so fireChange and addChangeListener work in any order.
		if (changeSupport == null)
			changeSupport = new java.beans.PropertyChangeSupport(this);
		return changeSupport;
	}

	private final java.awt.Panel getPanel() {
		if (panel == null)
			try {
				panel = new java.awt.Panel();				
				panel.setName("Panel1");
				panel.setLayout(new java.awt.GridBagLayout());
				panel.setBackground(java.awt.SystemColor.control);
				java.awt.GridBagConstraints constraintsTitleLabel = new java.awt.GridBagConstraints(); 
				// -1 is GridBagConstraints.RELATIVE, which puts the title first in the row. The
				// other controls use fixed cells: input and clear on row 0, binary and turbo
				// beneath them on row 1.
				constraintsTitleLabel.gridx = -1; constraintsTitleLabel.gridy = -1; 
				constraintsTitleLabel.insets = new java.awt.Insets(4, 4, 4, 4); 
				// panel is already assigned, so getPanel() returns it here without building it
				// again.
				getPanel().add(getTitleLabel(), constraintsTitleLabel);
				
				java.awt.GridBagConstraints constraintsInputLabel = new java.awt.GridBagConstraints(); 
				constraintsInputLabel.gridx = 1; constraintsInputLabel.gridy = 0; 
				constraintsInputLabel.insets = new java.awt.Insets(4, 4, 4, 4); 
				getPanel().add(getInputLabel(), constraintsInputLabel);
				
				java.awt.GridBagConstraints constraintsClearButton = new java.awt.GridBagConstraints(); 
				constraintsClearButton.gridx = 2; constraintsClearButton.gridy = 0; 
				constraintsClearButton.insets = new java.awt.Insets(4, 4, 4, 4); 
				getPanel().add(getClearButton(), constraintsClearButton);
				
				java.awt.GridBagConstraints constraintsCheckboxTurbo = new java.awt.GridBagConstraints(); 
				constraintsCheckboxTurbo.gridx = 2; constraintsCheckboxTurbo.gridy = 1; 
				constraintsCheckboxTurbo.insets = new java.awt.Insets(4, 4, 4, 4); 
				getPanel().add(getTurboCheckbox(), constraintsCheckboxTurbo);
				
				java.awt.GridBagConstraints constraintsCheckboxBinary = new java.awt.GridBagConstraints(); 
				constraintsCheckboxBinary.gridx = 1; constraintsCheckboxBinary.gridy = 1; 
				constraintsCheckboxBinary.insets = new java.awt.Insets(4, 4, 4, 4); 
				getPanel().add(getBinaryCheckbox(), constraintsCheckboxBinary);
			} catch (java.lang.Throwable e) {
				;
			}
		return panel;
	}

	private final java.awt.Label getTitleLabel() {
		if (titleLabel == null)
			try {
				titleLabel = new java.awt.Label();
				titleLabel.setName("Label1");
				// Style 1 is Font.BOLD.
				titleLabel.setFont(new java.awt.Font("dialog", 1, 12));
				titleLabel.setText("SCI Terminal Emulator");
			} catch (java.lang.Throwable e) {
				;
			}
		return titleLabel;
	}

	private final java.awt.Label getInputLabel() {
		if (inputLabel == null)
			try {
				inputLabel = new java.awt.Label();
				inputLabel.setName("InputLabel");
				inputLabel.setText("Input Character (none)");
				
			} catch (java.lang.Throwable e) {
				;
			}
		return inputLabel;
	}

	private final TerminalCanvas getCanvas() {
		if (canvas == null)
			try {
				canvas = new TerminalCanvas();
				canvas.setName("CRTCanvas1");
			} catch (java.lang.Throwable e) {
				;
			}
		return canvas;
	}

	private final java.awt.Checkbox getTurboCheckbox() {
		if (turboCheckbox == null)
			try {
				turboCheckbox = new java.awt.Checkbox();
				turboCheckbox.setName("CheckboxTurbo");
				turboCheckbox.setLabel("Turbo");
				turboCheckbox.setState(false);
			} catch (java.lang.Throwable e) {
				;
			}
		return turboCheckbox;
	}

	private final java.awt.Checkbox getBinaryCheckbox() {
		if (binaryCheckbox == null)
			try {
				binaryCheckbox = new java.awt.Checkbox();
				binaryCheckbox.setName("CheckboxBinary");
				binaryCheckbox.setLabel("Binary Display");
			} catch (java.lang.Throwable e) {
				;
			}
		return binaryCheckbox;
	}

	/**
	 * Returns the last output value and leaves -1 behind, so the next setOutputCharacter differs
	 * from the old value and its event fires.
	 */
	public final int consumeOutputCharacter() {
		int r = outputCharacter;
		outputCharacter = -1;
		return r;
	}

	/**
	 * Returns the pending key, or -1 if none, and empties the slot. It also resets the label and
	 * makes the cursor visible again.
	 */
	public final int consumeInputCharacter() {
		getInputLabel().setText("Input Character (none)");
		int r = inputCharacter;
		getCanvas().setCursorVisible(true);
		inputCharacter = -1;
		return r;
	}

	private final java.awt.Button getClearButton() {
		if (clearButton == null)
			try {
				clearButton = new java.awt.Button();
				clearButton.setName("Button1");
				clearButton.setLabel("Clear");
			} catch (java.lang.Throwable e) {
				;
			}
		return clearButton;
	}

	public final void fireChange(String propertyName, Object oldValue, Object newValue) {
		// PropertyChangeSupport delivers events on the calling thread, so a characterOut fired
		// from the emulation thread is drawn on that thread.
		getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}

	private final void onBinaryChanged(java.awt.event.ItemEvent arg1) {
		try {
			setBinaryDisplay(getBinaryCheckbox().getState());
		} catch (java.lang.Throwable e) {
			;
		}
	}

	private final void onClear(java.awt.event.ActionEvent arg1) {
		try {
			clearScreen();
		} catch (java.lang.Throwable e) {
			;
		}
	}

	private final void onTurboChanged(java.awt.event.ItemEvent arg1) {
		try {
			setTurbo(getTurboCheckbox().getState());
		} catch (java.lang.Throwable e) {
			;
		}
	}

	/**
	 * Any exception while drawing is swallowed; the character has already been consumed and is
	 * lost, but the caller of setOutputCharacter continues.
	 */
	private final void onOutputChanged(java.beans.PropertyChangeEvent arg1) {
		try {
			showCharacter(consumeOutputCharacter());
		} catch (java.lang.Throwable e) {
			;
		}
	}

	/**
	 * Errors from processKey are swallowed, so a failed key leaves the input slot as it was.
	 */
	private final void onKeyTyped(java.awt.event.KeyEvent arg1) {
		try {
			processKey(arg1);
		} catch (java.lang.Throwable e) {
			;
		}
	}

	public final synchronized void addChangeListener(java.beans.PropertyChangeListener newListener) {
		getChangeSupport().addPropertyChangeListener(newListener);
	}

	/**
	 * Only the clear button is registered for actions, and it triggers clearScreen.
	 */
	public final void actionPerformed(java.awt.event.ActionEvent newEvent) {
		if (newEvent.getSource() == getClearButton())
			onClear(newEvent);
	}

}
