/**
 * Shows eight analog input rows, PAD7 at the top down to PAD0. Each row pairs a scrollbar holding
 * a count from 0 to 255 with a numeric field showing the same level in volts from 0 to 5, and both
 * write the per-channel count into the model. A scrollbar move goes adjustmentValueChanged,
 * handleAdjustN, adjustChannelN, updating the model and the field; a field value change goes
 * propertyChange, handleValueChangeN, setChannelNValue, updating the model and the scrollbar.
 * Getters build components lazily, and every failure on these paths is passed to handleException,
 * which discards it.
 */
public class AdcView extends java.awt.Panel implements java.awt.event.AdjustmentListener, java.beans.PropertyChangeListener {
	/**
	 * Receives setConfig(channel, count) from both input paths; setModel replaces it and notifies
	 * listeners, while assigning this public field directly notifies no one.
	 */
	public ChannelSampler model = new ChannelSampler();
	/**
	 * Created on first use by getChangeSupport; being transient it is null again after
	 * deserialization, so earlier listeners are not restored and a fresh empty support is made.
	 */
	public transient java.beans.PropertyChangeSupport changeSupport;
	public java.awt.Label analogInputsLabel = null;
	public java.awt.Label pad7Label = null;
	public java.awt.Label pad6Label = null;
	public java.awt.Label pad5Label = null;
	public java.awt.Label pad4Label = null;
	public java.awt.Label pad3Label = null;
	public java.awt.Label pad2Label = null;
	public java.awt.Label pad1Label = null;
	public java.awt.Label pad0Label = null;
	/**
	 * Read these through getNumberInputN, not directly, since each stays null until its getter
	 * first runs.
	 */
	public RealNumberField numberInput0 = null;
	public RealNumberField numberInput1 = null;
	public RealNumberField numberInput2 = null;
	public RealNumberField numberInput3 = null;
	public RealNumberField numberInput4 = null;
	public RealNumberField numberInput5 = null;
	public RealNumberField numberInput6 = null;
	public RealNumberField numberInput7 = null;
	/**
	 * Declared from 7 down to 0; every getter gives the same 0 to 255 range (see getScrollbar7).
	 */
	public java.awt.Scrollbar scrollbar7 = null;
	public java.awt.Scrollbar scrollbar6 = null;
	public java.awt.Scrollbar scrollbar5 = null;
	public java.awt.Scrollbar scrollbar4 = null;
	public java.awt.Scrollbar scrollbar3 = null;
	public java.awt.Scrollbar scrollbar2 = null;
	public java.awt.Scrollbar scrollbar1 = null;
	public java.awt.Scrollbar scrollbar0 = null;
	public java.awt.Label voltsLabel = null;

	public AdcView() {
		super();
		// Builds the layout and wires listeners; failures inside are swallowed, so a fault leaves
		// a panel holding whatever components were added before it.
		initialize();
	}

	/**
	 * Stores the scrollbar count (0..255) for channel 0 and shows it as volts (0..5 V).
	 */
	public final void adjustChannel0(java.awt.event.AdjustmentEvent e) {
		// For count 128 the model gets 128 and the field shows 128 * 5.0 / 255 ≈ 2.51 V; 255 gives
		// exactly 5.0. The model is written first, so if setConfig throws, as with a null model,
		// the field keeps its old value and handleAdjust0 discards the error.
		getModel().setConfig(0, e.getValue());
		// Multiplying by 5.0 makes the whole expression floating point; with integer 5, 128 * 5 /
		// 255 would give 2.
		getNumberInput0().setValue(e.getValue() * 5.0 / 255);
	}

	/**
	 * Stores the scrollbar count (0..255) for channel 1 and shows it as volts (0..5 V).
	 */
	public final void adjustChannel1(java.awt.event.AdjustmentEvent e) {
		// Same mapping for channel 1: count 51 shows 51 * 5.0 / 255 = 1.0 V.
		getModel().setConfig(1, e.getValue());
		getNumberInput1().setValue(e.getValue() * 5.0 / 255);
	}

	/**
	 * Stores the scrollbar count (0..255) for channel 2 and shows it as volts (0..5 V).
	 */
	public final void adjustChannel2(java.awt.event.AdjustmentEvent e) {
		// Channel 2: count 0 shows 0.0 V, the bottom of the range.
		getModel().setConfig(2, e.getValue());
		getNumberInput2().setValue(e.getValue() * 5.0 / 255);
	}

	/**
	 * Stores the scrollbar count (0..255) for channel 3 and shows it as volts (0..5 V).
	 */
	public final void adjustChannel3(java.awt.event.AdjustmentEvent e) {
		// Channel 3: count 1 shows about 0.0196 V, the smallest nonzero step.
		getModel().setConfig(3, e.getValue());
		getNumberInput3().setValue(e.getValue() * 5.0 / 255);
	}

	/**
	 * Stores the scrollbar count (0..255) for channel 4 and shows it as volts (0..5 V).
	 */
	public final void adjustChannel4(java.awt.event.AdjustmentEvent e) {
		// Channel 4: count 204 shows 4.0 V.
		getModel().setConfig(4, e.getValue());
		getNumberInput4().setValue(e.getValue() * 5.0 / 255);
	}

	/**
	 * Stores the scrollbar count (0..255) for channel 5 and shows it as volts (0..5 V).
	 */
	public final void adjustChannel5(java.awt.event.AdjustmentEvent e) {
		// Channel 5: count 102 shows 2.0 V.
		getModel().setConfig(5, e.getValue());
		getNumberInput5().setValue(e.getValue() * 5.0 / 255);
	}

	/**
	 * Stores the scrollbar count (0..255) for channel 7 and shows it as volts (0..5 V).
	 */
	public final void adjustChannel7(java.awt.event.AdjustmentEvent e) {
		// Channel 7 sits before channel 6 here, but dispatch goes by source object, so the order
		// of these methods has no effect.
		getModel().setConfig(7, e.getValue());
		getNumberInput7().setValue(e.getValue() * 5.0 / 255);
	}

	/**
	 * Stores the scrollbar count (0..255) for channel 6 and shows it as volts (0..5 V).
	 */
	public final void adjustChannel6(java.awt.event.AdjustmentEvent e) {
		// Channel 6: count 153 shows 3.0 V.
		getModel().setConfig(6, e.getValue());
		getNumberInput6().setValue(e.getValue() * 5.0 / 255);
	}

	/**
	 * Checks the source against all eight scrollbars with no else, so every comparison runs; the
	 * scrollbars are distinct objects, so at most one handler fires. Programmatic
	 * Scrollbar.setValue in setChannelNValue fires no AdjustmentEvent, so that path never comes
	 * back through here.
	 */
	public final void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
		if (e.getSource() == getScrollbar7())
			handleAdjust7(e);
		if (e.getSource() == getScrollbar6())
			handleAdjust6(e);
		if (e.getSource() == getScrollbar5())
			handleAdjust5(e);
		if (e.getSource() == getScrollbar4())
			handleAdjust4(e);
		if (e.getSource() == getScrollbar3())
			handleAdjust3(e);
		if (e.getSource() == getScrollbar2())
			handleAdjust2(e);
		if (e.getSource() == getScrollbar1())
			handleAdjust1(e);
		if (e.getSource() == getScrollbar0())
			handleAdjust0(e);
	}

	/**
	 * Adds a PropertyChangeListener to the listener list.
	 * The listener is registered for all properties.
	 */
	public final synchronized void addChangeListener(java.beans.PropertyChangeListener listener) {
		// Synchronized on the panel, so lazy creation in getChangeSupport and registration share
		// one lock with removeChangeListener.
		getChangeSupport().addPropertyChangeListener(listener);
	}

	/**
	 * Access method for changeSupport property.
	 */
	public final java.beans.PropertyChangeSupport getChangeSupport() {
		// The first caller of add, remove or fire creates the support, with this panel as the
		// event source.
		if (changeSupport == null) {
			changeSupport = new java.beans.PropertyChangeSupport(this);
		}
		return changeSupport;
	}

	/**
	 * Return the numberInput0 property value.
	 * @return RealNumberField
	 */
	private final RealNumberField getNumberInput0() {
		// Built only on the first call; if the constructor throws, the field stays null and the
		// next call tries again, while a throw from a later setter leaves a partly configured
		// field in place.
		if (numberInput0 == null) {
			try {
				numberInput0 = new RealNumberField();
				numberInput0.setName("NumberInput0");
				numberInput0.setBackground(java.awt.SystemColor.window);
				// Set before addListeners runs, so this initial 0.0 reaches neither this panel nor
				// the model.
				numberInput0.setValue(0.0);
				// Full scale 5.0 V corresponds to count 255 in setChannel0Value.
				numberInput0.setMaxValue(5.0);
				numberInput0.setColumns(3);
				numberInput0.setNormalColor(java.awt.SystemColor.window);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return numberInput0;
	}

	/**
	 * Return the numberInput1 property value.
	 * @return RealNumberField
	 */
	private final RealNumberField getNumberInput1() {
		// Same lazy build as getNumberInput0, for channel 1.
		if (numberInput1 == null) {
			try {
				numberInput1 = new RealNumberField();
				numberInput1.setName("NumberInput1");
				numberInput1.setBackground(java.awt.SystemColor.window);
				numberInput1.setValue(0.0);
				numberInput1.setMaxValue(5.0);
				numberInput1.setColumns(3);
				numberInput1.setNormalColor(java.awt.SystemColor.window);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return numberInput1;
	}

	/**
	 * Return the numberInput2 property value.
	 * @return RealNumberField
	 */
	private final RealNumberField getNumberInput2() {
		// Same lazy build, for channel 2.
		if (numberInput2 == null) {
			try {
				numberInput2 = new RealNumberField();
				numberInput2.setName("NumberInput2");
				numberInput2.setBackground(java.awt.SystemColor.window);
				numberInput2.setValue(0.0);
				numberInput2.setMaxValue(5.0);
				numberInput2.setColumns(3);
				numberInput2.setNormalColor(java.awt.SystemColor.window);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return numberInput2;
	}

	/**
	 * Return the numberInput3 property value.
	 * @return RealNumberField
	 */
	private final RealNumberField getNumberInput3() {
		// Same lazy build, for channel 3.
		if (numberInput3 == null) {
			try {
				numberInput3 = new RealNumberField();
				numberInput3.setName("NumberInput3");
				numberInput3.setBackground(java.awt.SystemColor.window);
				numberInput3.setValue(0.0);
				numberInput3.setMaxValue(5.0);
				numberInput3.setColumns(3);
				numberInput3.setNormalColor(java.awt.SystemColor.window);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return numberInput3;
	}

	/**
	 * Return the numberInput4 property value.
	 * @return RealNumberField
	 */
	private final RealNumberField getNumberInput4() {
		// Same lazy build, for channel 4.
		if (numberInput4 == null) {
			try {
				numberInput4 = new RealNumberField();
				numberInput4.setName("NumberInput4");
				numberInput4.setBackground(java.awt.SystemColor.window);
				numberInput4.setValue(0.0);
				numberInput4.setMaxValue(5.0);
				numberInput4.setColumns(3);
				numberInput4.setNormalColor(java.awt.SystemColor.window);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return numberInput4;
	}

	/**
	 * Return the numberInput5 property value.
	 * @return RealNumberField
	 */
	private final RealNumberField getNumberInput5() {
		// Same lazy build, for channel 5.
		if (numberInput5 == null) {
			try {
				numberInput5 = new RealNumberField();
				numberInput5.setName("NumberInput5");
				numberInput5.setBackground(java.awt.SystemColor.window);
				numberInput5.setValue(0.0);
				numberInput5.setMaxValue(5.0);
				numberInput5.setColumns(3);
				numberInput5.setNormalColor(java.awt.SystemColor.window);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return numberInput5;
	}

	/**
	 * Return the numberInput6 property value.
	 * @return RealNumberField
	 */
	private final RealNumberField getNumberInput6() {
		// Same lazy build, for channel 6.
		if (numberInput6 == null) {
			try {
				numberInput6 = new RealNumberField();
				numberInput6.setName("NumberInput6");
				numberInput6.setBackground(java.awt.SystemColor.window);
				numberInput6.setValue(0.0);
				numberInput6.setMaxValue(5.0);
				numberInput6.setColumns(3);
				numberInput6.setNormalColor(java.awt.SystemColor.window);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return numberInput6;
	}

	/**
	 * Return the numberInput7 property value.
	 * @return RealNumberField
	 */
	private final RealNumberField getNumberInput7() {
		if (numberInput7 == null) {
			try {
				numberInput7 = new RealNumberField();
				numberInput7.setName("NumberInput7");
				numberInput7.setBackground(java.awt.SystemColor.window);
				numberInput7.setValue(0.0);
				numberInput7.setMaxValue(5.0);
				// Five columns here against three for the others; GridBagLayout sizes column 2 to
				// the widest preferred width, and horizontal fill stretches every field to it.
				numberInput7.setColumns(5);
				numberInput7.setNormalColor(java.awt.SystemColor.window);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return numberInput7;
	}

	/**
	 * Gets the ADC channel model.
	 * @return The model property value.
	 * @see #setModel
	 */
	public final ChannelSampler getModel() {
		// Returns the field as is; after setModel(null) every setConfig call throws, and the
		// handle wrappers swallow it.
		return model;
	}

	/**
	 * Return the pad0Label property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getPad0Label() {
		if (pad0Label == null) {
			try {
				pad0Label = new java.awt.Label();
				// Component names run opposite to channel order (PAD0 is Label9), so code that
				// finds components by name must use these strings, not the field names.
				pad0Label.setName("Label9");
				pad0Label.setText("PAD0");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pad0Label;
	}

	/**
	 * Return the pad1Label property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getPad1Label() {
		if (pad1Label == null) {
			try {
				pad1Label = new java.awt.Label();
				// PAD1 is named Label8, continuing the reversed numbering.
				pad1Label.setName("Label8");
				pad1Label.setText("PAD1");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pad1Label;
	}

	/**
	 * Return the pad2Label property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getPad2Label() {
		if (pad2Label == null) {
			try {
				pad2Label = new java.awt.Label();
				pad2Label.setName("Label7");
				pad2Label.setText("PAD2");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pad2Label;
	}

	/**
	 * Return the pad3Label property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getPad3Label() {
		if (pad3Label == null) {
			try {
				pad3Label = new java.awt.Label();
				pad3Label.setName("Label6");
				pad3Label.setText("PAD3");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pad3Label;
	}

	/**
	 * Return the pad4Label property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getPad4Label() {
		if (pad4Label == null) {
			try {
				pad4Label = new java.awt.Label();
				pad4Label.setName("Label5");
				pad4Label.setText("PAD4");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pad4Label;
	}

	/**
	 * Return the pad5Label property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getPad5Label() {
		if (pad5Label == null) {
			try {
				pad5Label = new java.awt.Label();
				pad5Label.setName("Label4");
				pad5Label.setText("PAD5");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pad5Label;
	}

	/**
	 * Return the pad6Label property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getPad6Label() {
		if (pad6Label == null) {
			try {
				pad6Label = new java.awt.Label();
				pad6Label.setName("Label3");
				pad6Label.setText("PAD6");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pad6Label;
	}

	/**
	 * Return the pad7Label property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getPad7Label() {
		if (pad7Label == null) {
			try {
				pad7Label = new java.awt.Label();
				pad7Label.setName("Label2");
				// 0 is Label.LEFT, which is also the Label default.
				pad7Label.setAlignment(0);
				pad7Label.setText("PAD7");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return pad7Label;
	}

	/**
	 * Return the voltsLabel property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getVoltsLabel() {
		if (voltsLabel == null) {
			try {
				voltsLabel = new java.awt.Label();
				voltsLabel.setName("Label10");
				// Header for column 2, which holds the volt fields.
				voltsLabel.setText("volts");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return voltsLabel;
	}

	/**
	 * Exceptions are ignored.
	 */
	private final void handleException(java.lang.Throwable exception) {
	}

	/**
	 * Return the analogInputsLabel property value.
	 * @return java.awt.Label
	 */
	private final java.awt.Label getAnalogInputsLabel() {
		if (analogInputsLabel == null) {
			try {
				analogInputsLabel = new java.awt.Label();
				analogInputsLabel.setName("Label1");
				// Style 1 is Font.BOLD, at 12 points.
				analogInputsLabel.setFont(new java.awt.Font("dialog", 1, 12));
				analogInputsLabel.setText("Analog Inputs");
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return analogInputsLabel;
	}

	/**
	 * Support for firing PropertyChangeEvents to be received within changeSupport
	 */
	public final void fireChange(java.lang.String propertyName, Object oldValue, Object newValue) {

		// PropertyChangeSupport skips the event when old and new values are equal and non-null, so
		// setModel with the same model notifies no one.
		getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);

	}

	private final void handleAdjust0(java.awt.event.AdjustmentEvent e) {
		try {
			// Any Throwable from the model or field ends in handleException and is discarded
			// instead of reaching the AWT event thread.
			adjustChannel0(e);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleAdjust1(java.awt.event.AdjustmentEvent e) {
		try {
			// Same wrapper for channel 1.
			adjustChannel1(e);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleAdjust2(java.awt.event.AdjustmentEvent e) {
		try {
			// Same wrapper for channel 2.
			adjustChannel2(e);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleAdjust3(java.awt.event.AdjustmentEvent e) {
		try {
			// Same wrapper for channel 3.
			adjustChannel3(e);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleAdjust4(java.awt.event.AdjustmentEvent e) {
		try {
			// Same wrapper for channel 4.
			adjustChannel4(e);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleAdjust5(java.awt.event.AdjustmentEvent e) {
		try {
			// Same wrapper for channel 5.
			adjustChannel5(e);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleAdjust6(java.awt.event.AdjustmentEvent e) {
		try {
			// Same wrapper for channel 6.
			adjustChannel6(e);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleAdjust7(java.awt.event.AdjustmentEvent e) {
		try {
			// Same wrapper for channel 7.
			adjustChannel7(e);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleValueChange0(java.beans.PropertyChangeEvent propertyChangeEvent) {
		try {
			// Uses the field's current value, not the event's new value, and hands it to
			// setChannel0Value to be rounded to a count.
			setChannel0Value(getNumberInput0().getValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleValueChange1(java.beans.PropertyChangeEvent propertyChangeEvent) {
		try {
			// Same path for channel 1; an exception, such as from a null model, is discarded.
			setChannel1Value(getNumberInput1().getValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleValueChange2(java.beans.PropertyChangeEvent propertyChangeEvent) {
		try {
			// Same path for channel 2.
			setChannel2Value(getNumberInput2().getValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleValueChange3(java.beans.PropertyChangeEvent propertyChangeEvent) {
		try {
			// Same path for channel 3.
			setChannel3Value(getNumberInput3().getValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleValueChange4(java.beans.PropertyChangeEvent propertyChangeEvent) {
		try {
			// Same path for channel 4.
			setChannel4Value(getNumberInput4().getValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleValueChange5(java.beans.PropertyChangeEvent propertyChangeEvent) {
		try {
			// Same path for channel 5.
			setChannel5Value(getNumberInput5().getValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleValueChange6(java.beans.PropertyChangeEvent propertyChangeEvent) {
		try {
			// Same path for channel 6.
			setChannel6Value(getNumberInput6().getValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private final void handleValueChange7(java.beans.PropertyChangeEvent propertyChangeEvent) {
		try {
			// Same path for channel 7.
			setChannel7Value(getNumberInput7().getValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Initialize the class.
	 */
	private final void initialize() {
		try {
			setName("ADCView");
			setLayout(new java.awt.GridBagLayout());
			setBackground(java.awt.SystemColor.control);
			// Initial size only; a containing layout may resize the panel.
			setSize(222, 244);

			java.awt.GridBagConstraints constraintsLabel1 = new java.awt.GridBagConstraints();
			// Row 0 holds the title in column 1 and, added last, the volts header in column 2;
			// rows 1 to 8 hold PAD7 down to PAD0, each with label in column 0, scrollbar in column
			// 1 and field in column 2.
			constraintsLabel1.gridx = 1; constraintsLabel1.gridy = 0;
			add(getAnalogInputsLabel(), constraintsLabel1);

			java.awt.GridBagConstraints constraints1 = new java.awt.GridBagConstraints();
			constraints1.gridx = 0; constraints1.gridy = 1;
			add(getPad7Label(), constraints1);

			java.awt.GridBagConstraints constraints2 = new java.awt.GridBagConstraints();
			constraints2.gridx = 2; constraints2.gridy = 1;
			constraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(getNumberInput7(), constraints2);

			java.awt.GridBagConstraints constraints3 = new java.awt.GridBagConstraints();
			constraints3.gridx = 1; constraints3.gridy = 1;
			constraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
			// Only scrollbar cells get weightx 1.0, so extra width goes to the scrollbars while
			// labels and fields keep their preferred widths.
			constraints3.weightx = 1.0;
			add(getScrollbar7(), constraints3);

			java.awt.GridBagConstraints constraints4 = new java.awt.GridBagConstraints();
			constraints4.gridx = 0; constraints4.gridy = 2;
			add(getPad6Label(), constraints4);

			java.awt.GridBagConstraints constraints5 = new java.awt.GridBagConstraints();
			constraints5.gridx = 2; constraints5.gridy = 2;
			constraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(getNumberInput6(), constraints5);

			java.awt.GridBagConstraints constraints6 = new java.awt.GridBagConstraints();
			constraints6.gridx = 1; constraints6.gridy = 2;
			constraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraints6.weightx = 1.0;
			add(getScrollbar6(), constraints6);

			java.awt.GridBagConstraints constraints7 = new java.awt.GridBagConstraints();
			constraints7.gridx = 0; constraints7.gridy = 3;
			add(getPad5Label(), constraints7);

			java.awt.GridBagConstraints constraints8 = new java.awt.GridBagConstraints();
			constraints8.gridx = 2; constraints8.gridy = 3;
			constraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(getNumberInput5(), constraints8);

			java.awt.GridBagConstraints constraints9 = new java.awt.GridBagConstraints();
			constraints9.gridx = 1; constraints9.gridy = 3;
			constraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraints9.weightx = 1.0;
			add(getScrollbar5(), constraints9);

			java.awt.GridBagConstraints constraints10 = new java.awt.GridBagConstraints();
			constraints10.gridx = 0; constraints10.gridy = 4;
			add(getPad4Label(), constraints10);

			java.awt.GridBagConstraints constraints11 = new java.awt.GridBagConstraints();
			constraints11.gridx = 2; constraints11.gridy = 4;
			constraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(getNumberInput4(), constraints11);

			java.awt.GridBagConstraints constraints12 = new java.awt.GridBagConstraints();
			constraints12.gridx = 1; constraints12.gridy = 4;
			constraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraints12.weightx = 1.0;
			add(getScrollbar4(), constraints12);

			java.awt.GridBagConstraints constraints13 = new java.awt.GridBagConstraints();
			constraints13.gridx = 0; constraints13.gridy = 5;
			add(getPad3Label(), constraints13);

			java.awt.GridBagConstraints constraints14 = new java.awt.GridBagConstraints();
			constraints14.gridx = 2; constraints14.gridy = 5;
			constraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(getNumberInput3(), constraints14);

			java.awt.GridBagConstraints constraints15 = new java.awt.GridBagConstraints();
			constraints15.gridx = 1; constraints15.gridy = 5;
			constraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraints15.weightx = 1.0;
			add(getScrollbar3(), constraints15);

			java.awt.GridBagConstraints constraints16 = new java.awt.GridBagConstraints();
			constraints16.gridx = 0; constraints16.gridy = 6;
			add(getPad2Label(), constraints16);

			java.awt.GridBagConstraints constraints17 = new java.awt.GridBagConstraints();
			constraints17.gridx = 2; constraints17.gridy = 6;
			constraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(getNumberInput2(), constraints17);

			java.awt.GridBagConstraints constraints18 = new java.awt.GridBagConstraints();
			constraints18.gridx = 1; constraints18.gridy = 6;
			constraints18.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraints18.weightx = 1.0;
			add(getScrollbar2(), constraints18);

			java.awt.GridBagConstraints constraints19 = new java.awt.GridBagConstraints();
			constraints19.gridx = 0; constraints19.gridy = 7;
			add(getPad1Label(), constraints19);

			java.awt.GridBagConstraints constraints20 = new java.awt.GridBagConstraints();
			constraints20.gridx = 2; constraints20.gridy = 7;
			constraints20.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(getNumberInput1(), constraints20);

			java.awt.GridBagConstraints constraints21 = new java.awt.GridBagConstraints();
			constraints21.gridx = 1; constraints21.gridy = 7;
			constraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraints21.weightx = 1.0;
			add(getScrollbar1(), constraints21);

			java.awt.GridBagConstraints constraints22 = new java.awt.GridBagConstraints();
			constraints22.gridx = 0; constraints22.gridy = 8;
			add(getPad0Label(), constraints22);

			java.awt.GridBagConstraints constraints23 = new java.awt.GridBagConstraints();
			constraints23.gridx = 2; constraints23.gridy = 8;
			constraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(getNumberInput0(), constraints23);

			java.awt.GridBagConstraints constraints24 = new java.awt.GridBagConstraints();
			constraints24.gridx = 1; constraints24.gridy = 8;
			constraints24.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraints24.weightx = 1.0;
			add(getScrollbar0(), constraints24);

			java.awt.GridBagConstraints constraints25 = new java.awt.GridBagConstraints();
			constraints25.gridx = 2; constraints25.gridy = 0;
			add(getVoltsLabel(), constraints25);

			// Runs after every component is added, so the initial values set in the getters reach
			// no listener here; an exception earlier in the try skips this call and leaves the
			// panel unwired.
			addListeners();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Hook up the listeners for this object
	 */
	private final void addListeners() {
		// Called once, from initialize; AWT keeps duplicate adjustment listeners, so a second call
		// would run each scrollbar handler twice per move.
		getScrollbar7().addAdjustmentListener(this);
		getScrollbar6().addAdjustmentListener(this);
		getScrollbar5().addAdjustmentListener(this);
		getScrollbar4().addAdjustmentListener(this);
		getScrollbar3().addAdjustmentListener(this);
		getScrollbar2().addAdjustmentListener(this);
		getScrollbar1().addAdjustmentListener(this);
		getScrollbar0().addAdjustmentListener(this);
		// RealNumberField.addChangeListener supplies the events that propertyChange filters for
		// the value property.
		getNumberInput0().addChangeListener(this);
		getNumberInput7().addChangeListener(this);
		getNumberInput6().addChangeListener(this);
		getNumberInput5().addChangeListener(this);
		getNumberInput4().addChangeListener(this);
		getNumberInput3().addChangeListener(this);
		getNumberInput2().addChangeListener(this);
		getNumberInput1().addChangeListener(this);
	}

	/**
	 * Return the scrollbar7 property value.
	 * @return java.awt.Scrollbar
	 */
	private final java.awt.Scrollbar getScrollbar7() {
		if (scrollbar7 == null) {
			try {
				scrollbar7 = new java.awt.Scrollbar();
				scrollbar7.setName("Scrollbar1");
				// Maximum 271 less visible amount 16 makes 255 the largest reachable value, and
				// the minimum stays at the default 0, so counts span 0 to 255; a block step moves
				// 16 counts.
				scrollbar7.setMaximum(271);
				scrollbar7.setVisibleAmount(16);
				scrollbar7.setBlockIncrement(16);
				// 0 is Scrollbar.HORIZONTAL.
				scrollbar7.setOrientation(0);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return scrollbar7;
	}

	/**
	 * Return the scrollbar6 property value.
	 * @return java.awt.Scrollbar
	 */
	private final java.awt.Scrollbar getScrollbar6() {
		if (scrollbar6 == null) {
			try {
				scrollbar6 = new java.awt.Scrollbar();
				// Named plain Scrollbar; names run opposite to the channel numbers, as with the
				// labels.
				scrollbar6.setName("Scrollbar");
				scrollbar6.setMaximum(271);
				scrollbar6.setVisibleAmount(16);
				scrollbar6.setBlockIncrement(16);
				scrollbar6.setOrientation(0);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return scrollbar6;
	}

	/**
	 * Return the scrollbar5 property value.
	 * @return java.awt.Scrollbar
	 */
	private final java.awt.Scrollbar getScrollbar5() {
		if (scrollbar5 == null) {
			try {
				scrollbar5 = new java.awt.Scrollbar();
				scrollbar5.setName("Scrollbar2");
				scrollbar5.setMaximum(271);
				scrollbar5.setVisibleAmount(16);
				scrollbar5.setBlockIncrement(16);
				scrollbar5.setOrientation(0);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return scrollbar5;
	}

	/**
	 * Return the scrollbar4 property value.
	 * @return java.awt.Scrollbar
	 */
	private final java.awt.Scrollbar getScrollbar4() {
		if (scrollbar4 == null) {
			try {
				scrollbar4 = new java.awt.Scrollbar();
				scrollbar4.setName("Scrollbar3");
				scrollbar4.setMaximum(271);
				scrollbar4.setVisibleAmount(16);
				scrollbar4.setBlockIncrement(16);
				scrollbar4.setOrientation(0);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return scrollbar4;
	}

	/**
	 * Return the scrollbar3 property value.
	 * @return java.awt.Scrollbar
	 */
	private final java.awt.Scrollbar getScrollbar3() {
		if (scrollbar3 == null) {
			try {
				scrollbar3 = new java.awt.Scrollbar();
				scrollbar3.setName("Scrollbar4");
				scrollbar3.setMaximum(271);
				scrollbar3.setVisibleAmount(16);
				scrollbar3.setBlockIncrement(16);
				scrollbar3.setOrientation(0);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return scrollbar3;
	}

	/**
	 * Return the scrollbar2 property value.
	 * @return java.awt.Scrollbar
	 */
	private final java.awt.Scrollbar getScrollbar2() {
		if (scrollbar2 == null) {
			try {
				scrollbar2 = new java.awt.Scrollbar();
				scrollbar2.setName("Scrollbar5");
				scrollbar2.setMaximum(271);
				scrollbar2.setVisibleAmount(16);
				scrollbar2.setBlockIncrement(16);
				scrollbar2.setOrientation(0);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return scrollbar2;
	}

	/**
	 * Return the scrollbar1 property value.
	 * @return java.awt.Scrollbar
	 */
	private final java.awt.Scrollbar getScrollbar1() {
		if (scrollbar1 == null) {
			try {
				scrollbar1 = new java.awt.Scrollbar();
				scrollbar1.setName("Scrollbar6");
				scrollbar1.setMaximum(271);
				scrollbar1.setVisibleAmount(16);
				scrollbar1.setBlockIncrement(16);
				scrollbar1.setOrientation(0);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return scrollbar1;
	}

	/**
	 * Return the scrollbar0 property value.
	 * @return java.awt.Scrollbar
	 */
	private final java.awt.Scrollbar getScrollbar0() {
		if (scrollbar0 == null) {
			try {
				scrollbar0 = new java.awt.Scrollbar();
				scrollbar0.setName("Scrollbar7");
				scrollbar0.setMaximum(271);
				scrollbar0.setVisibleAmount(16);
				scrollbar0.setBlockIncrement(16);
				scrollbar0.setOrientation(0);
			} catch (java.lang.Throwable e) {
				handleException(e);
			}
		}
		return scrollbar0;
	}

	/**
	 * Removes a PropertyChangeListener from the listener list.
	 * This removes a PropertyChangeListener that was registered
	 * for all properties.
	 */
	public final synchronized void removeChangeListener(java.beans.PropertyChangeListener listener) {
		// Removes only a registration made for all properties, as addChangeListener makes; one
		// added for a named property is unaffected.
		getChangeSupport().removePropertyChangeListener(listener);
	}

	public final void propertyChange(java.beans.PropertyChangeEvent evt) {
		// Acts only on events named value from one of the eight fields; each field is a distinct
		// object, so at most one handler runs.
		if (evt.getSource() == getNumberInput0() && evt.getPropertyName().equals("value"))
			handleValueChange0(evt);
		if (evt.getSource() == getNumberInput7() && evt.getPropertyName().equals("value"))
			handleValueChange7(evt);
		if (evt.getSource() == getNumberInput6() && evt.getPropertyName().equals("value"))
			handleValueChange6(evt);
		if (evt.getSource() == getNumberInput5() && evt.getPropertyName().equals("value"))
			handleValueChange5(evt);
		if (evt.getSource() == getNumberInput4() && evt.getPropertyName().equals("value"))
			handleValueChange4(evt);
		if (evt.getSource() == getNumberInput3() && evt.getPropertyName().equals("value"))
			handleValueChange3(evt);
		if (evt.getSource() == getNumberInput2() && evt.getPropertyName().equals("value"))
			handleValueChange2(evt);
		if (evt.getSource() == getNumberInput1() && evt.getPropertyName().equals("value"))
			handleValueChange1(evt);
	}

	/**
	 * Converts volts (0..5 V) to a rounded 8-bit count for channel 0.
	 */
	public final void setChannel0Value(double v) {
		// Scales volts by 255/5 and adds 0.5 before the int cast, which truncates toward zero, so
		// positive values round half up: 2.5 V gives 127.5 + 0.5 = 128, and 5.0 V gives 255. A
		// negative input such as -0.1 V gives -5.1 + 0.5 = -4.6, cast to -4.
		int intV = (int) (v * 255 / 5.0 + 0.5);
		getModel().setConfig(0, intV);
		// Scrollbar.setValue clamps into 0 to 255 and fires no AdjustmentEvent, so adjustChannel0
		// does not run and the field keeps the typed value; the model has already received the
		// unclamped count, so 6 V stores 306 while the scrollbar shows 255.
		getScrollbar0().setValue(intV);
	}

	public final void setChannel1Value(double v) {
		// Same conversion for channel 1: 1.0 V gives 51.0 + 0.5 = 51.5, cast to 51.
		int intV = (int) (v * 255 / 5.0 + 0.5);
		getModel().setConfig(1, intV);
		getScrollbar1().setValue(intV);
	}

	public final void setChannel2Value(double v) {
		// Channel 2: 3.3 V gives 168.3 + 0.5 = 168.8, cast to 168.
		int intV = (int) (v * 255 / 5.0 + 0.5);
		getModel().setConfig(2, intV);
		getScrollbar2().setValue(intV);
	}

	public final void setChannel3Value(double v) {
		// Channel 3: 0.01 V gives 0.51 + 0.5 = 1.01, cast to 1.
		int intV = (int) (v * 255 / 5.0 + 0.5);
		getModel().setConfig(3, intV);
		getScrollbar3().setValue(intV);
	}

	public final void setChannel4Value(double v) {
		// Channel 4: 4.99 V gives 254.49 + 0.5 = 254.99, cast to 254.
		int intV = (int) (v * 255 / 5.0 + 0.5);
		getModel().setConfig(4, intV);
		getScrollbar4().setValue(intV);
	}

	public final void setChannel5Value(double v) {
		// Channel 5: 0 V gives 0.5, cast to 0.
		int intV = (int) (v * 255 / 5.0 + 0.5);
		getModel().setConfig(5, intV);
		getScrollbar5().setValue(intV);
	}

	public final void setChannel6Value(double v) {
		// Channel 6: 2.0 V gives 102.0 + 0.5, cast to 102.
		int intV = (int) (v * 255 / 5.0 + 0.5);
		getModel().setConfig(6, intV);
		getScrollbar6().setValue(intV);
	}

	/**
	 * Converts volts (0..5 V) to a rounded 8-bit count for channel 7.
	 */
	public final void setChannel7Value(double v) {
		int intV = (int) (v * 255 / 5.0 + 0.5);
		getModel().setConfig(7, intV);
		// As for channel 0, this setValue fires nothing back into adjustChannel7.
		getScrollbar7().setValue(intV);
	}

	/**
	 * Sets the ADC channel model and fires a "model" property change.
	 * @param newModel The new value for the property.
	 * @see #getModel
	 */
	public final void setModel(ChannelSampler newModel) {
		ChannelSampler oldValue = model;
		model = newModel;
		// Fires after the assignment, so listeners that call getModel see the new model; the
		// scrollbars and fields keep their positions and nothing pushes their values into the new
		// model.
		fireChange("model", oldValue, newModel);
	}
}
