import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * Panel showing the parallel ports of the current model.
 * <p>
 * Which of Ports A, B, D, H and J are shown depends on the type of the model's device.
 * </p>
 */
public class ParallelPortsView extends Panel {

	// instance attributes
	public transient PropertyChangeSupport changeSupport;
    /**
     * setModel reads the model's machine memory, so a replacement model must not be null.
     */
    public PortController model = new PortController();
	public Label titleLabel = null;
    public Panel topPanel = null;
    public Panel portsPanel = null;
	public Checkbox logCheckbox = null;
	/**
	 * Port fields stay null until setModel creates them, and refreshValues skips null ones.
	 */
	public ParallelPortPanel portA = null;
	public ParallelPortPanel portB = null;
    public ParallelPortPanel portD = null;
    public ParallelPortPanel portH = null;
	public ParallelPortPanel portJ = null;

	/**
	 * ParallelPortsView constructor comment.
	 */
	public ParallelPortsView() {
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
	 * Fires property change.
	 * @param property String
	 * @param oldValue Object
	 * @param newValue Object
	 */
	public void firePropertyChange(java.lang.String property, java.lang.Object oldValue, java.lang.Object newValue) {
		getChangeSupport().firePropertyChange(property, oldValue, newValue);
	}

    public void removeChangeListener(MemoryListener listener) {
        // Does nothing when no listener was ever added.
        if (changeListeners != null)
          changeListeners.removeElement(listener);
    }

    /**
     * Initialize the class.
     */
    private void buildUi() {
        try {
			setName("ParallelPortsView");
			setLayout(new BorderLayout());
			setBackground(SystemColor.control);
			setSize(426, 240);
			add(getTopPanel(), "North");
			add(getPortsPanel(), "Center");
			// register listeners
			registerListeners();
        } catch (Throwable e) {
        }
    }

	/**
	 * Supports PropertyChangeEvents.
	 * @return java.beans.PropertyChangeSupport
	 */
	public PropertyChangeSupport getChangeSupport() {
		// Created lazily because the field is transient and is null after deserialization.
		if (changeSupport == null) changeSupport = new PropertyChangeSupport(this);
		return changeSupport;
	}

    /**
     * Create the grid layout used to stack the ports in one column.
     * @return GridLayout
     */
    private GridLayout createGridLayout() {
        GridLayout gridLayout = null;
        try {
          // Zero rows lets the grid grow to one row per port, all in a single column.
          gridLayout = new GridLayout(0,1);  //single col (rows, cols)
        } catch (Throwable e) {
        }
        return gridLayout;
    }

    /**
     * Accessor for model property
     * @return PortController
     */
    public PortController getModel() {
      return model;
    }

    /**
     * Return the PanelPorts property value.
     * @return Panel
     */
    private Panel getPortsPanel() {
        if (portsPanel == null) {
            try {
              portsPanel = new Panel();
              portsPanel.setName("PanelPorts");
              portsPanel.setLayout(createGridLayout());
            } catch (Throwable e) {
            }
        }
        return portsPanel;
    }

    /**
     * Return the Panel1 property value.
     * @return java.awt.Panel
     */
    private Panel getTopPanel() {
        if (topPanel == null) {
            try {
              topPanel = new Panel();
              topPanel.setName("Panel1");
              topPanel.setLayout(new FlowLayout());
              // topPanel is already assigned, so these nested getTopPanel calls return it instead
              // of recursing.
              getTopPanel().add(getTitleLabel(), getTitleLabel().getName());
              getTopPanel().add(getLogCheckbox(), getLogCheckbox().getName());
            } catch (Throwable e) {
            }
        }
        return topPanel;
    }

	/**
	 * Return the Label1 property value.
	 * @return java.awt.Label
	 */
	private Label getTitleLabel() {
		if (titleLabel == null) {
			try {
				titleLabel = new Label();
				titleLabel.setName("Label1");
				titleLabel.setFont(new Font("dialog", Font.BOLD, 12));
				titleLabel.setText("Parallel Ports and Key Wakeups");
			} catch (Throwable e) {
			}
		}
		return titleLabel;
	}

	/**
	 * Return the CheckboxChanges property value.
	 * @return Checkbox
	 */
	private Checkbox getLogCheckbox() {
		if (logCheckbox == null) {
			try {
				logCheckbox = new Checkbox();
				logCheckbox.setName("CheckboxChanges");
				logCheckbox.setLabel("Log Changes");
			} catch (Throwable e) {
			}
		}
		return logCheckbox;
	}

	/**
	 * registerListeners method.
	 */
	private void registerListeners() {
        // add logging checkbox
        getLogCheckbox().addItemListener(new LogToggleListener(this));
	}

    /**
     * Refresh input values
     */
    public void refreshValues() {
        // Only ports that setModel created for a device are updated.
        if (portD != null) {
          this.portD.setOutputData(getModel().getPortDInput());
          this.portD.setInputData(getModel().getPortDDrivenPins());
          this.portD.setDirection(getModel().getPortDDirection());
          this.portD.refreshDisplay();
        }
        if (portJ != null) {
          this.portJ.setOutputData(getModel().getPortJInput());
          this.portJ.setInputData(getModel().getPortJDrivenPins());
          this.portJ.setDirection(getModel().getPortJDirection());
          this.portJ.refreshDisplay();
        }
        if (portH != null) {
          this.portH.setOutputData(getModel().getPortHInput());
          this.portH.setInputData(getModel().getPortHDrivenPins());
          this.portH.setDirection(getModel().getPortHDirection());
          this.portH.refreshDisplay();
        }
        if (portA != null) {
          this.portA.setOutputData(getModel().getPortAInput());
          this.portA.setInputData(getModel().getPortADrivenPins());
          this.portA.setDirection(getModel().getPortADirection());
          this.portA.refreshDisplay();
        }
        if (portB != null) {
          this.portB.setOutputData(getModel().getPortBInput());
          this.portB.setInputData(getModel().getPortBDrivenPins());
          this.portB.setDirection(getModel().getPortBDirection());
          this.portB.refreshDisplay();
        }
    }


    /**
     * Set the Model property value and rebuild the port panels for its device type.
     * @param newValue PortController
     */
    public void setModel(PortController newValue) {
        PortController oldValue = this.model;
        this.model = newValue;
        // Listeners see the new model before the port panels are rebuilt.
        firePropertyChange("model", oldValue, newValue);
        MemoryDevice md = model.getMachine().getMemory();
        boolean a, b, d, h, j;
        a = b = d = h = j = false;
        // Types are tested in this order and the first match wins. For example, a ControllerBase
        // gets H and J only, and any unlisted type gets A and B.
        if (md instanceof MemoryBus) {
          d = true; h = true; j = true;
        } else if (md instanceof ControllerBase) {
          h = true; j = true;
        } else if (md instanceof DataMemory) {
          a = true; b = true; d = true; h = true; j = true;
        } else {
          a = true; b = true;
        }
        // rebuild the port panels
        getPortsPanel().removeAll();
        //add on A
        if (a) {
          // Each panel gets its own handler, which writes the panel's value back into the model.
          portA = new ParallelPortPanel();
          portA.setPinLabelPrefix("A");
          portA.addPropertyChangeListener(new PortAHandler(this));
          getPortsPanel().add(portA);
        }
        //add on B
        if (b) {
          portB = new ParallelPortPanel();
          portB.setPinLabelPrefix("B");
          portB.addPropertyChangeListener(new PortBHandler(this));
          getPortsPanel().add(portB);
        }
        //add on D
        if (d) {
          portD = new ParallelPortPanel();
          portD.setPinLabelPrefix("D");
          portD.addPropertyChangeListener(new PortDHandler(this));
          getPortsPanel().add(portD);
        }
        //add on J
        if (j) {
          // Panels are added as A, B, D, J, H, and the one-column grid shows them in that order.
          portJ = new ParallelPortPanel();
          portJ.setPinLabelPrefix("J");
          portJ.addPropertyChangeListener(new PortJHandler(this));
          getPortsPanel().add(portJ);
        }
        //add on H
        if (h) {
          portH = new ParallelPortPanel();
          portH.setPinLabelPrefix("H");
          portH.addPropertyChangeListener(new PortHHandler(this));
          getPortsPanel().add(portH);
		}
	}

    public void addChangeListener(MemoryListener listener)
    {
        // The list is created on the first add.
        if ( changeListeners == null )
          changeListeners = new Vector();
        changeListeners.addElement(listener); 
    }

    public void fireChange(MemoryEvent e)
    {    
        // Notify changes 
        if ( changeListeners == null )
          return;

        // The size is read once, so listeners added during dispatch wait for the next event. Null
        // entries are skipped.
        int n = changeListeners.size();
        MemoryListener client;
        for ( int i = 0; i < n; i++ )
        {
            client = (MemoryListener)changeListeners.elementAt(i);
            if ( client != null )
              client.onMemoryEvent(e);
        }
    }

    /**
     * Transient, so null after deserialization; every use checks for null first.
     */
    public transient Vector changeListeners = null;

    /**
	 * Removes a PropertyChange listener from the listener list.
	 * @param listener java.beans.PropertyChangeListener
	 */
	public synchronized void removeModelListener(PropertyChangeListener listener) {
		getChangeSupport().removePropertyChangeListener(listener);
	}

    
    /*
    * Dispatch an event to the appropriate event handler
    */
   public static void dispatchItemEvent(ParallelPortsView view, ItemEvent e) {
       // A public static entry point lets LogToggleListener, a separate class, reach the private
       // handler.
       view.onLogToggled(e);
   }

    /**
     * Log state change
     *
     * @param value java.awt.event.ItemEvent
     */
    private void onLogToggled(ItemEvent value) {
        // Errors from the model are swallowed, and the checkbox keeps its state.
        try {
            // Toggled logging
            applyLogFlag();

        } catch (java.lang.Throwable e) {
        }
    }

    /**
     * Pass the log checkbox state to the model's tracing flag.
     */
    public void applyLogFlag() {
        // Toggled logging
        this.getModel().setTracing(this.getLogCheckbox().getState());
    }

}
