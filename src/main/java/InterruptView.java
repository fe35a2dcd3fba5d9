import java.awt.Checkbox;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Small view with Reset, IRQ and XIRQ checkboxes bound to an interrupt controller model,
 * plus a label showing the model's pending count.
 */
public class InterruptView extends Panel implements ItemListener, PropertyChangeListener {
    
	// instance attributes
	public transient PropertyChangeSupport changeSupport;
    /**
     * The view binds to this default during construction, so the handlers have a bound
     * interruptModel from the start.
     */
    public InterruptController model = new InterruptController(); // keep non-null internal default
	/**
	 * Re-entry guard shared by rebindModel and applyInterruptModel. setModel fires "model", which
	 * rebinds, which would copy the model back and fire again. While this is true, that second
	 * step is skipped.
	 */
	public boolean updating = false;
	public Label pendingLabel = null;
	public Label interruptsLabel = null;
	public Checkbox irqCheckbox = null;
	/**
	 * This is the model this view is registered on as a listener. It follows the model property
	 * through rebindModel.
	 */
	public InterruptController interruptModel = null;
	public Checkbox resetCheckbox = null;
	public Checkbox xirqCheckbox = null;

	/**
	 * InterruptView constructor comment.
	 */
	public InterruptView() {
		super();
		buildUi();
	}

	/**
	 * Add a PropertyChange listener to the listener list.
	 * The listener is registered for all properties.
	 * @param listener java.beans.PropertyChangeListener
	 */
	public synchronized void addModelListener(PropertyChangeListener listener) {
		getChangeSupport().addPropertyChangeListener(listener);
	}

	/**
	 * Support for bound properties.
	 * @return java.beans.PropertyChangeSupport
	 */
	public PropertyChangeSupport getChangeSupport() {
		// Created lazily because the field is transient and is null after deserialization.
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		return changeSupport;
	}

	/**
	 * Return the model Property value.
	 * @return InterruptController the current interrupt controller used by the view
	 */
	public InterruptController getModel() {
		return model;
	}

	/**
	 * Return the "Interrupts" title label, creating it on first use.
	 * @return java.awt.Label
	 */
	private Label getInterruptsLabel() {
		if (interruptsLabel == null) {
			try {
				interruptsLabel = new Label();
				interruptsLabel.setName("Label2");
				interruptsLabel.setFont(new Font("dialog", 1, 12));
				interruptsLabel.setText("Interrupts");
			} catch (Throwable e) {
			}
		}
		return interruptsLabel;
	}

	/**
	 * Return the pending count label, creating it on first use.
	 * @return java.awt.Label
	 */
	private Label getPendingLabel() {
		if (pendingLabel == null) {
			try {
				pendingLabel = new Label();
				pendingLabel.setName("Label1");
				pendingLabel.setText("Pending: 0");
			} catch (Throwable e) {
			}
		}
		return pendingLabel;
	}

	/**
	 * Return the Checkbox property value.
	 * @return java.awt.Checkbox
	 */
	private Checkbox getIrqCheckbox() {
		if (irqCheckbox == null) {
			try {
				irqCheckbox = new Checkbox();
				irqCheckbox.setName("IRQCheckbox");
				irqCheckbox.setLabel("IRQ");
			} catch (Throwable e) {
			}
		}
		return irqCheckbox;
	}

	/**
	 * Fires property change.
	 * @param property String
	 * @param oldValue Object
	 * @param newValue Object
	 */
	public void firePropertyChange(java.lang.String property, java.lang.Object oldValue, java.lang.Object newValue) {
		getChangeSupport().firePropertyChange(property, oldValue, newValue);
	}

	/**
	 * Bind the view to the given interrupt model.
	 * The previous model stops being listened to; a non-null new model is listened to.
	 */
	private void attachModel(InterruptController model) {
		// For the same instance there is nothing to rebind, and no event is fired.
		if (this.interruptModel != model) {
			try {
				InterruptController oldValue = this.interruptModel;
				// The old model is detached before being replaced, so it no longer drives this
				// view.
				if (this.interruptModel != null) {
					this.interruptModel.removeChangeListener(this);
				}
				this.interruptModel = model;
				if (this.interruptModel != null) {
					this.interruptModel.addChangeListener(this);
				}
				applyInterruptModel();
				// This fires while rebindModel still holds the guard, so the resulting "model"
				// event does not rebind again.
				firePropertyChange("model", oldValue, model);
			} catch (java.lang.Throwable e) {
			}
		}
	}

	/**
	 * Property change handler
	 * @param evt java.beans.PropertyChangeEvent
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		// own "model" property changed: rebind
		if (evt.getSource() == this && (evt.getPropertyName().equals("model"))) {
			// Also reached through setModel, so the bound model always follows the model property.
			rebindModel();
		}

		// bound interrupt model changed
		if (evt.getSource() == interruptModel && (evt.getPropertyName().equals("interrupt"))) {
			// Events from a model this view was detached from fail the source check and are
			// ignored.
			onInterruptChanged(evt);
		}

	}

	/**
	 * Forwards checkbox toggles to their handlers.
	 * @param e java.awt.event.ItemEvent
	 */
	public void itemStateChanged(ItemEvent e) {

		// The toggle handlers run before the label handlers below. This way the pending count is
		// read after the model has taken the new checkbox state.
		if (e.getSource() == getResetCheckbox()) {
			onResetToggled(e);
		}

		if (e.getSource() == getIrqCheckbox()) {
			onIrqToggled(e);
		}

		if (e.getSource() == getXirqCheckbox()) {
			onXirqToggled(e);
		}

		if (e.getSource() == getResetCheckbox()) {
			onResetStateChanged(e);
		}

		if (e.getSource() == getXirqCheckbox()) {
			onXirqStateChanged(e);
		}

		if (e.getSource() == getIrqCheckbox()) {
			onIrqStateChanged(e);
		}

	}

	/**
	 * Initialize the class.
	 */
	private void buildUi() {
		try {
			setName("InterruptView");
			setLayout(new GridBagLayout());
			setBackground(SystemColor.control);
			setSize(156, 142);

			// Rows come from gridy, not from add order: title 0, Reset 1, XIRQ 2, IRQ 3, pending
			// 4.
			GridBagConstraints constraintsResetCheckbox = new GridBagConstraints();
			constraintsResetCheckbox.gridx = 0;
			constraintsResetCheckbox.gridy = 1;
			constraintsResetCheckbox.anchor = GridBagConstraints.WEST;
			add(getResetCheckbox(), constraintsResetCheckbox);

			GridBagConstraints constraintsIrqCheckbox = new GridBagConstraints();
			constraintsIrqCheckbox.gridx = 0;
			constraintsIrqCheckbox.gridy = 3;
			constraintsIrqCheckbox.anchor = GridBagConstraints.WEST;
			add(getIrqCheckbox(), constraintsIrqCheckbox);

			GridBagConstraints constraintsXirqCheckbox = new GridBagConstraints();
			constraintsXirqCheckbox.gridx = 0;
			constraintsXirqCheckbox.gridy = 2;
			constraintsXirqCheckbox.anchor = GridBagConstraints.WEST;
			add(getXirqCheckbox(), constraintsXirqCheckbox);

			GridBagConstraints constraintsPendingLabel = new GridBagConstraints();
			constraintsPendingLabel.gridx = 0;
			constraintsPendingLabel.gridy = 4;
			constraintsPendingLabel.anchor = GridBagConstraints.WEST;
			add(getPendingLabel(), constraintsPendingLabel);

			GridBagConstraints constraintsInterruptsLabel = new GridBagConstraints();
			constraintsInterruptsLabel.gridx = 0;
			constraintsInterruptsLabel.gridy = 0;
			add(getInterruptsLabel(), constraintsInterruptsLabel);

			// register listeners
			registerListeners();
		} catch (Throwable e) {
		}
	}

	/**
	 * Registers the listeners and binds the initial model.
	 */
	private void registerListeners() {

		// own listener list change
		addModelListener(this);

		// checkbox
		getResetCheckbox().addItemListener(this);
		getIrqCheckbox().addItemListener(this);
		getXirqCheckbox().addItemListener(this);

		// Binds the default model as soon as the listeners are in place.
		rebindModel();

	}

	/**
	 *
	 * @return java.awt.Checkbox
	 */
	private Checkbox getResetCheckbox() {
		if (resetCheckbox == null) {
			try {
				resetCheckbox = new Checkbox();
				resetCheckbox.setName("ResetCheckbox");
				resetCheckbox.setLabel("Reset");
			} catch (Throwable e) {
			}
		}
		return resetCheckbox;
	}

	/**
	 *
	 * @return java.awt.Checkbox
	 */
	private Checkbox getXirqCheckbox() {
		if (xirqCheckbox == null) {
			try {
				xirqCheckbox = new Checkbox();
				xirqCheckbox.setName("XIRQCheckbox");
				xirqCheckbox.setLabel("XIRQ");
			} catch (Throwable e) {
			}
		}
		return xirqCheckbox;
	}

	/**
	 * Binds the model property as the interrupt model, guarding against re-entry.
	 */
	private void rebindModel() {
		try {
			if (!updating) {
				updating = true;
				attachModel(getModel());
				updating = false;
			}
		} catch (Throwable throwable) {
			// Clears the guard on failure so that later rebinds are not blocked.
			updating = false;
		}

	}

	/**
	 * Copies the bound interrupt model into the model property, guarding against re-entry.
	 */
	private void applyInterruptModel() {
		try {
			if (!updating) {
				updating = true;
				if (interruptModel != null) {
					// Fires "model" again; the guard keeps that event from causing another rebind.
					setModel(interruptModel);
				}
				updating = false;
			}
		} catch (Throwable throwable) {
			updating = false;
		}

	}

	/**
	 * Sets the model property and fires a "model" property change.
	 * 
	 * @param newValue InterruptController
	 */
	public void setModel(InterruptController newValue) {
		InterruptController oldValue = this.model;
		// There is no equality check here. PropertyChangeSupport itself skips the event when old
		// and new are equal and non-null.
		this.model = newValue;
		firePropertyChange("model", oldValue, newValue);
	}

	/**
	 * Helpers
	 */
	private void updatePendingLabel() {
		// Needs a bound model; with a null interruptModel this throws, and the handlers in this
		// class catch it.
		getPendingLabel().setText("Pending: " + interruptModel.getPendingCount());
	}

	/**
	 * Refresh checkbox states from the bound interrupt model.
	 */
	public void refreshCheckboxes() {
		// Reset checkbox follows reset pressed state
		getResetCheckbox().setState(interruptModel.isPending(65534));
		// IRQ checkbox follows the shift-held state
		getIrqCheckbox().setState(interruptModel.isIrqLine());
		// XIRQ follows its pressed state
		getXirqCheckbox().setState(interruptModel.isPending(65524));

		// update Pending label
		updatePendingLabel();
	}

	/**
	 * If the bound interrupt model changes, refresh UI accordingly.
	 * 
	 * @param value java.beans.PropertyChangeEvent
	 */
	private void onInterruptChanged(PropertyChangeEvent value) {
		try {
			// Checkbox.setState raises no item event, so refreshing the boxes does not write back
			// into the model.
			refreshCheckboxes();
		} catch (java.lang.Throwable e) {
		}
	}

	/**
	 * Handler invoked when the XIRQ checkbox is toggled by the user.
	 * 
	 * @param value java.awt.event.ItemEvent
	 */
	private void onXirqToggled(ItemEvent value) {
		// Key 65524 must match the one refreshCheckboxes reads for the XIRQ box.
		try {
			// When XIRQ toggled, pass its state to the bound interrupt model.
			interruptModel.setPending(65524, getXirqCheckbox().getState());
		} catch (java.lang.Throwable e) {
		}
	}

	/**
	 * Handler invoked when the IRQ checkbox is toggled by the user.
	 * 
	 * @param value java.awt.event.ItemEvent
	 */
	private void onIrqToggled(ItemEvent value) {
		try {
			// IRQ goes through the line setter, not through a pending key.
			interruptModel.setIrqLine(getIrqCheckbox().getState());
		} catch (java.lang.Throwable e) {
		}
	}

	/**
	 * Handler invoked when the Reset checkbox is toggled by the user.
	 * 
	 * @param value java.awt.event.ItemEvent
	 */
	private void onResetToggled(ItemEvent value) {
		// Key 65534 must match the one refreshCheckboxes reads for the Reset box.
		try {
			// When Reset toggled, pass its state to the bound interrupt model.
			interruptModel.setPending(65534, getResetCheckbox().getState());
		} catch (java.lang.Throwable e) {
		}
	}

	/**
	 * Handler invoked when the IRQ checkbox state changes.
	 * 
	 * @param value java.awt.event.ItemEvent
	 */
	private void onIrqStateChanged(ItemEvent value) {
		try {
			// If IRQ changed, update Pending label.
			updatePendingLabel();
		} catch (java.lang.Throwable e) {
		}
	}

	/**
	 * Handler invoked when the XIRQ checkbox state changes.
	 * 
	 * @param value java.awt.event.ItemEvent
	 */
	private void onXirqStateChanged(ItemEvent value) {
		try {
			// If XIRQ changed, update Pending label.
			updatePendingLabel();
		} catch (java.lang.Throwable e) {
		}
	}

	/**
	 * Handler invoked when the Reset checkbox state changes.
	 * 
	 * @param value java.awt.event.ItemEvent
	 */
	private void onResetStateChanged(ItemEvent value) {
		try {
			// If Reset changed, update Pending label.
			updatePendingLabel();
		} catch (java.lang.Throwable e) {
		}
	}

}
