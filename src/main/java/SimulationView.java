/*
 * Builds an AWT panel that drives an Emulator through three kinds of stepping: a counted batch of
 * single steps, a step over, and a free run on a background thread. It also manages breakpoint
 * addresses in a non-modal dialog. Each button, field and checkbox is created lazily by its getter
 * and reports back to this same object. The listener methods then pass each event to a small
 * handler chosen by its source. Free runs go through run(), which steps the model until a stop
 * condition ends it, then re-enables the buttons and refreshes the display. Listeners added with
 * addListener hear a change-started event before each step or run and change-ended events after
 * it, and property-change listeners hear when the model is replaced.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * Acts as the listener for every control it owns and as the Runnable for free runs; stepping,
 * running and updateDisplay all need setSimulationModel to have supplied a model first.
 */
public class SimulationView extends Panel implements
		ActionListener, ItemListener, TextListener, WindowListener, PropertyChangeListener, Runnable {
	public Choice actionChoice = null;
	public Label countLabel = null;
	public Label memoryErrorsLabel = null;
	public Label stateLabel = null;
	public Label nextInstructionLabel = null;
	public NumberField countInput = null;
	public Panel topPanel = null;
	public Panel disasmPanel = null;
	public Panel controlPanel = null;
	public Button stepButton = null;
	/**
	 * Memory of the current model, cached by syncActionHandler; it receives the index chosen in
	 * actionChoice as its mode.
	 */
	public MemoryDevice actionHandler = null;
	/**
	 * Created on first use by getChangeSupport; being transient it is not serialized, so the lazy
	 * getter rebuilds it after deserialization.
	 */
	public transient PropertyChangeSupport changeSupport;
	/**
	 * Head of the value listeners; addListener chains new ones through ValueEventMulticaster, and
	 * while it is null the fire methods send nothing.
	 */
	public transient ValueListener listener = null;
	/**
	 * Reentrancy guard for reloadModel and reloadModelIfSet: while it is true, a nested reload
	 * request is skipped.
	 */
	public boolean updating = false;
	public TextField disasmText = null;
	public TextField runningText = null;
	/**
	 * CPU of the current model, cached by syncRunState; updateDisplay shows its states 0, 1 and 2
	 * as Run, Stop and Wait, and run() and stepOver() test for 1 and 2.
	 */
	public CpuCore runState = null;
	public Emulator simulationModel = null;
	public Checkbox decimalCheckbox = null;
	/**
	 * The Stop button sets this on the event thread and run() reads it on the worker thread;
	 * volatile makes the write visible to the loop. run() and the synchronous path of stepOver()
	 * reset it to false when they finish.
	 */
	public volatile boolean stopRequested;
	public Button addButton = null;
	public Button breakpointsButton = null;
	public Button closeButton = null;
	public Panel contentsPanel = null;
	public Button delAllButton = null;
	public Button deleteButton = null;
	public Dialog breakpointsDialog = null;
	public Button goButton = null;
	public NumberField addressInput = null;
	public Panel buttonPanel = null;
	public Button stopButton = null;
	/**
	 * Breakpoint addresses as Integer objects, kept in the same order as the lines of
	 * breakpointList so that one index names the same breakpoint in both; contains relies on
	 * Integer.equals to reject duplicates.
	 */
	public Vector breakpoints = new Vector();
	public List breakpointList = null;
	/**
	 * Target PC when stepping over a call; -1 means no target, and run() puts -1 back when it
	 * exits.
	 */
	public int stopAddress = -1;
	public Button stepOverButton = null;
	/**
	 * When true, run() ends as soon as the CPU state after a step is no longer 2; only stepOver()
	 * sets it, and run() clears it on exit.
	 */
	public boolean breakOnWait = false;
	public Checkbox displayUpdatesCheckbox = null;
	/**
	 * Packs the breakpoints dialog to its components' preferred sizes each time it opens; events
	 * from other windows are ignored.
	 */
	public final void windowOpened(WindowEvent arg1) {
		if (arg1.getSource() == getBreakpointsDialog())
			packBreakpointsDialog(arg1);
	}
	public final void windowIconified(WindowEvent arg1) {
	}
	public final void windowDeiconified(WindowEvent arg1) {
	}
	public final void windowDeactivated(WindowEvent arg1) {
	}
	/**
	 * Closing the breakpoints dialog from its title bar disposes it, as the Close button does;
	 * showBreakpointsDialog can show it again later.
	 */
	public final void windowClosing(WindowEvent arg1) {
		if (arg1.getSource() == getBreakpointsDialog())
			onDialogClosing(arg1);
	}
	public final void windowClosed(WindowEvent arg1) {
	}
	public final void windowActivated(WindowEvent arg1) {
	}
	/**
	 * The count field and the address field each keep their button enabled only while their text
	 * parses.
	 */
	public final void textValueChanged(TextEvent arg1) {
		if (arg1.getSource() == getCountInput())
			onCountTextChanged(arg1);
		if (arg1.getSource() == getAddressInput())
			onAddressTextChanged(arg1);
	}
	/**
	 * Steps over the instruction at the PC. A plain instruction outside the wait state runs once
	 * on the calling thread, and the buttons are restored here. The listed call values stop at the
	 * following instruction's address, and the wait state stops once that state is left. Both of
	 * those cases run on a background thread through run(), which restores the buttons itself.
	 */
	private final void stepOver() {
		// Some instruction codes are stepped over by running to the next
		// instruction instead of a single step.
		int pc = getSimulationModel().getRegisters().getPC();
		int code = getSimulationModel().getMemory().peekByte(pc);
		// The byte values 7, 21 to 23, 74 and 75 select the run-to-next-address path. For example,
		// if peekByte returns 22, isCall is true and a worker thread runs until the PC equals the
		// next instruction's address.
		boolean isCall = code == 7 || (code >= 21 && code <= 23)
				|| code == 74 || code == 75;

		// State 2 is the wait state.
		boolean isWaitState = (runState.getState() == 2);
		// Neither case applies, so one instruction is executed here. Step, Step Over and Go are
		// re-enabled and Stop is disabled, because actionPerformed switched them the other way
		// before calling this method.
		if (isCall == false && isWaitState == false) {
			try {
				getSimulationModel().step();
			} 
			catch (Exception e) {
				MessageDialog message = new MessageDialog(this);
				message.addMessage("Simulation Halted");
				message.addMessage(e.getMessage());
				message.centerOnOwner();
			}
			getStepButton().setEnabled(true);
			getStepOverButton().setEnabled(true);
			getStopButton().setEnabled(false);
			getGoButton().setEnabled(true);
			stopRequested = false;
			fireChangeEnded(new ValueEvent(this));
			updateDisplay();
			return;			
		}

		if (isCall) {
			// Run until the address of the following instruction is reached.
			CodeListing l = new CodeListing();
			l.setMemory(getSimulationModel().getMemory());
			l.setAddress(pc);
			stopAddress = l.getNextAddress(); // Reach ahead to the next instruction.
		}
		else {
			// Run until the wait state is left.
			breakOnWait = true;
		}
		// Same thread setup as startThread. Stop, already enabled by actionPerformed, can end the
		// run early by setting stopRequested.
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	/**
	 * Replacing the model does four things in order: it caches the model's CPU into runState,
	 * caches its memory into actionHandler, tells property-change listeners the old and new
	 * values, and redraws the display. Passing the current model again does nothing, which is what
	 * lets reloadModel and reloadModelIfSet call this without looping.
	 */
	public final void setSimulationModel(Emulator newModel) 
	{
		/* If simulationModel has changed */
		if (simulationModel != newModel) 
		{
			try {	
				Emulator oldValue = getSimulationModel();
				/* Set the simulationModel to the new value */
				simulationModel = newModel;
				// reloadModelIfSet calls back into this method with the value just stored, and the
				// equality test above turns that call into a no-op.
				reloadModelIfSet();
				// The caches must be refreshed before updateDisplay, which reads runState.
				syncRunState();
				syncActionHandler();
				/* Notify listeners of the change */
				fireModelChange("simulationModel", oldValue, newModel);
				updateDisplay();
			} 
			catch (Throwable e) {
				handleError(e);
			}
		};
	}
	private final void setActionHandler(MemoryDevice newHandler) {
		if (actionHandler != newHandler) {
			try {
				actionHandler = newHandler;
			} catch (Throwable e) {
				handleError(e);
			}
		};
	}

	private final void setRunState(CpuCore newState) {
		if (runState != newState) {
			try {
				runState = newState;
			} catch (Throwable e) {
				handleError(e);
			}
		};
	}

	/**
	 * Free-run loop for Go and Step Over. Before each step it ends on stopRequested, on CPU state
	 * 1 or on the PC matching stopAddress. After each step it ends on an exception, on a PC in the
	 * breakpoint list or, with breakOnWait set, on a CPU state other than 2. On exit it clears the
	 * one-run settings, restores the buttons and sends a final change-ended event.
	 */
	public final void run() {
		// Countdown for periodic refresh. It starts at 101 and drops by one per completed step, so
		// with Display Updates checked, listeners get a change-ended event after steps 101, 202,
		// 303 and so on. Unchecked, the count still resets but nothing is sent.
		int counter = 101;
		while (!stopRequested) {
			// State 1 is the stop state.
			if (runState.getState() == 1)
				break;
			// Checked before stepping, so a step over a call stops with the PC on the return
			// address without executing the instruction there.
			if (stopAddress == getSimulationModel().getRegisters().getPC())
				break;
			try {
				getSimulationModel().step();
			} 
			catch (Exception e) {
				MessageDialog message = new MessageDialog(this);
				message.addMessage("          Simulation Halted           ");
				message.addMessage(e.getMessage());
				message.centerOnOwner();
				break;
			}
			// Tested after the step, so the run stops with the PC on the breakpoint and that
			// instruction not yet executed. Go pressed while the PC already sits on a breakpoint
			// still executes at least one step first.
			if (!breakpoints.isEmpty()) {
				if (breakpoints.contains(new Integer(getSimulationModel().getRegisters().getPC()))) {
					MessageDialog message = new MessageDialog(this);
					message.addMessage("           Simulation Halted           ");
					message.addMessage("Breakpoint reached");
					message.centerOnOwner();
					break;
				}
			}
			if (breakOnWait)
				if (runState.getState() != 2)
					break;

			counter --;
			if (counter <= 0) {
				if (getDisplayUpdatesCheckbox().getState()) 
					fireChangeEnded(new ValueEvent(this));
				counter = 101;
			}
		}
		// Reset here so the next Go runs with no target address and no wait condition.
		breakOnWait = false;
		stopAddress = -1;
		getStepButton().setEnabled(true);
		getStopButton().setEnabled(false);
		getStepOverButton().setEnabled(true);
		getGoButton().setEnabled(true);
		stopRequested = false;
		fireChangeEnded(new ValueEvent(this));
		updateDisplay();
	}
	/**
	 * Shows the instruction at the current PC, with operands in decimal when the Decimal checkbox
	 * is ticked, and the CPU state as a word; any state value other than 0, 1 or 2 shows as ??.
	 */
	public final void updateDisplay() {
		CodeListing l = new CodeListing();
		l.setMemory(getSimulationModel().getMemory());
		l.setAddress(getSimulationModel().getRegisters().getPC());
		l.setDecimalOperands(getDecimalCheckbox().getState());
		getDisasmText().setText(l.getText());
		String state = "";
		switch (runState.getState()) {
		case 1:
			state = "Stop";
			break;
		case 2:
			state = "Wait";
			break;
		case 0:
			state = "Run";
			break;
		default:
			state = "??";
			break;
		}
		getRunningText().setText(state);
	}
	/**
	 * Reacts only to this view's own simulationModel event, which setSimulationModel fires.
	 */
	public final void propertyChange(PropertyChangeEvent e) {
		if (e.getSource() == this && (e.getPropertyName().equals("simulationModel"))) {
			reloadModel();
		}
	}
	/**
	 * Selecting in the action choice changes the memory mode, and toggling Decimal redraws the
	 * listing in the new operand format.
	 */
	public final void itemStateChanged(ItemEvent e) {
		if (e.getSource() == getActionChoice())
			onActionSelected(e);
		if (e.getSource() == getDecimalCheckbox())
			onDecimalToggled(e);
	}
	/**
	 * Builds the three-row grid of top, control and disassembly panels, wires the listeners, then
	 * fills the action choice. The items are added as Ignore, Log and Abort, so indexes 0, 1 and 2
	 * are the modes that onActionSelected passes on.
	 */
	private final void initLayout() {
		try {
			setName("SimulationView");
			setLayout(createGridLayout());
			setBackground(SystemColor.control);
			setSize(483, 166);
			this.add(getTopPanel());
			this.add(getControlPanel(), getControlPanel().getName());
			this.add(getDisasmPanel(), getDisasmPanel().getName());
			addListeners();
			addIgnoreItem();
			addLogItem();
			addAbortItem();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	/**
	 * Registers this object on each control and as its own property-change listener. Before a
	 * model is set, getSimulationModel() returns null, so reloadModel finds no change and the two
	 * sync calls end in their catch blocks. runState and actionHandler then stay null until
	 * setSimulationModel supplies a model.
	 */
	private final void addListeners() {
		this.addModelChangeListener(this);
		getActionChoice().addItemListener(this);
		getStepButton().addActionListener(this);
		getCountInput().addTextListener(this);
		getDecimalCheckbox().addItemListener(this);
		getGoButton().addActionListener(this);
		getStopButton().addActionListener(this);
		getBreakpointsButton().addActionListener(this);
		getCloseButton().addActionListener(this);
		getBreakpointsDialog().addWindowListener(this);
		getAddressInput().addTextListener(this);
		getAddButton().addActionListener(this);
		getDeleteButton().addActionListener(this);
		getDelAllButton().addActionListener(this);
		getAddressInput().addActionListener(this);
		getStepOverButton().addActionListener(this);
		reloadModel();
		syncRunState();
		syncActionHandler();
	}
	private final void handleError(Throwable e) {
	}
	/**
	 * Starts run() on a new minimum-priority thread and returns at once; actionPerformed calls it
	 * last for Go, after the buttons are switched.
	 */
	public final void startThread() {
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	private final Checkbox getDecimalCheckbox() {
		if (decimalCheckbox == null) {
			try {
				decimalCheckbox = new Checkbox();
				decimalCheckbox.setName("UseDecimalCB");
				decimalCheckbox.setLabel("Decimal");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return decimalCheckbox;
	}
	private final Checkbox getDisplayUpdatesCheckbox() {
		if (displayUpdatesCheckbox == null) {
			try {
				displayUpdatesCheckbox = new Checkbox();
				displayUpdatesCheckbox.setName("UpdatesCheckbox");
				displayUpdatesCheckbox.setLabel("Display Updates");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return displayUpdatesCheckbox;
	}
	private final TextField getRunningText() {
		if (runningText == null) {
			try {
				runningText = new TextField();
				runningText.setName("TextFieldRunning");
				runningText.setText("Run");
				runningText.setEditable(false);
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return runningText;
	}
	private final Button getStopButton() {
		if (stopButton == null) {
			try {
				stopButton = new Button();
				stopButton.setName("StopButton");
				stopButton.setEnabled(false);
				stopButton.setLabel("Stop");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return stopButton;
	}
	private final Button getStepButton() {
		if (stepButton == null) {
			try {
				stepButton = new Button();
				stepButton.setName("StepButton");
				stepButton.setActionCommand("StepButton");
				stepButton.setLabel("Step");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return stepButton;
	}
	/**
	 * Three rows and no fixed column count, so the three panels stack vertically.
	 */
	private final GridLayout createGridLayout() {
		GridLayout grid = null;
		try {
			grid = new GridLayout();
			grid.setRows(3);
		} catch (Throwable e) {
			handleError(e);
		}
		return grid;
	}
	public final Emulator getSimulationModel() {
		return simulationModel;
	}
	/**
	 * Lazily created, which also recreates the support after deserialization leaves the transient
	 * field null.
	 */
	public final PropertyChangeSupport getChangeSupport() {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		return changeSupport;
	}
	/**
	 * The address field takes the first cell by relative placement. The Add, Delete, Delete All
	 * and Close buttons follow in column 0, rows 1 to 4, each stretched to the column's width.
	 */
	private final Panel getButtonPanel() {
		if (buttonPanel == null) {
			try {
				buttonPanel = new Panel();
				buttonPanel.setName("Panel4");
				buttonPanel.setLayout(new GridBagLayout());
				GridBagConstraints p0 = new GridBagConstraints();
				p0.gridx = GridBagConstraints.RELATIVE;
				p0.gridy = GridBagConstraints.RELATIVE;
				p0.fill = GridBagConstraints.HORIZONTAL;
				p0.weighty = 1.0;
				getButtonPanel().add(getAddressInput(), p0);
				GridBagConstraints p1 = new GridBagConstraints();
				p1.gridx = 0;
				p1.gridy = 1;
				p1.fill = GridBagConstraints.HORIZONTAL;
				p1.anchor = GridBagConstraints.WEST;
				p1.weighty = 1.0;
				getButtonPanel().add(getAddButton(), p1);
				GridBagConstraints p2 = new GridBagConstraints();
				p2.gridx = 0;
				p2.gridy = 2;
				p2.fill = GridBagConstraints.HORIZONTAL;
				p2.anchor = GridBagConstraints.WEST;
				p2.weighty = 1.0;
				getButtonPanel().add(getDeleteButton(), p2);
				GridBagConstraints p3 = new GridBagConstraints();
				p3.gridx = 0;
				p3.gridy = 3;
				p3.fill = GridBagConstraints.HORIZONTAL;
				p3.anchor = GridBagConstraints.WEST;
				p3.weighty = 1.0;
				getButtonPanel().add(getDelAllButton(), p3);
				GridBagConstraints p4 = new GridBagConstraints();
				p4.gridx = 0;
				p4.gridy = 4;
				p4.fill = GridBagConstraints.HORIZONTAL;
				p4.anchor = GridBagConstraints.WEST;
				p4.weighty = 1.0;
				getButtonPanel().add(getCloseButton(), p4);
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return buttonPanel;
	}
	private final Panel getControlPanel() {
		if (controlPanel == null) {
			try {
				controlPanel = new Panel();
				controlPanel.setName("Panel3");
				controlPanel.setLayout(new FlowLayout());
				getControlPanel().add(getStepOverButton(), getStepOverButton().getName());
				getControlPanel().add(getGoButton(), getGoButton().getName());
				getControlPanel().add(getStopButton(), getStopButton().getName());
				getControlPanel().add(getDisplayUpdatesCheckbox(), getDisplayUpdatesCheckbox().getName());
				getControlPanel().add(getBreakpointsButton(), getBreakpointsButton().getName());
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return controlPanel;
	}
	private final Panel getDisasmPanel() {
		if (disasmPanel == null) {
			try {
				disasmPanel = new Panel();
				disasmPanel.setName("Panel2");
				disasmPanel.setLayout(new FlowLayout());
				this.disasmPanel.add(getNextInstructionLabel());
				getDisasmPanel().add(getDisasmText(), getDisasmText().getName());
				getDisasmPanel().add(getDecimalCheckbox(), getDecimalCheckbox().getName());
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return disasmPanel;
	}
	private final Panel getTopPanel() {
		if (topPanel == null) {
			try {
				topPanel = new Panel();
				topPanel.setName("Panel1");
				topPanel.setLayout(new FlowLayout());
				this.topPanel.add(getStepButton());
				getTopPanel().add(getCountLabel(), getCountLabel().getName());
				getTopPanel().add(getCountInput(), getCountInput().getName());
				getTopPanel().add(getMemoryErrorsLabel(), getMemoryErrorsLabel().getName());
				getTopPanel().add(getActionChoice(), getActionChoice().getName());
				getTopPanel().add(getStateLabel(), getStateLabel().getName());
				getTopPanel().add(getRunningText(), getRunningText().getName());
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return topPanel;
	}
	/**
	 * Capped at 65535 and shown in 4 digits, the same width the breakpoint list lines use.
	 */
	private final NumberField getAddressInput() {
		if (addressInput == null) {
			try {
				addressInput = new NumberField();
				addressInput.setName("NumberInput2");
				addressInput.setMax(65535);
				addressInput.setText("0");
				addressInput.setDigits(4);
				addressInput.setColumns(4);
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return addressInput;
	}
	/**
	 * Starts at 1 with a minimum of 1; stepBy passes its value to stepN.
	 */
	private final NumberField getCountInput() {
		if (countInput == null) {
			try {
				countInput = new NumberField();
				countInput.setName("NumberInput1");
				countInput.setText("1");
				countInput.setMin(1);
				countInput.setValue(1);
				countInput.setColumns(5);
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return countInput;
	}
	private final Label getNextInstructionLabel() {
		if (nextInstructionLabel == null) {
			try {
				nextInstructionLabel = new Label();
				nextInstructionLabel.setName("Label4");
				nextInstructionLabel.setAlignment(Label.RIGHT);
				nextInstructionLabel.setText("Next Instruction");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return nextInstructionLabel;
	}
	private final Label getStateLabel() {
		if (stateLabel == null) {
			try {
				stateLabel = new Label();
				stateLabel.setName("Label3");
				stateLabel.setAlignment(Label.RIGHT);
				stateLabel.setText("State");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return stateLabel;
	}
	private final Label getMemoryErrorsLabel() {
		if (memoryErrorsLabel == null) {
			try {
				memoryErrorsLabel = new Label();
				memoryErrorsLabel.setName("Label2");
				memoryErrorsLabel.setAlignment(Label.RIGHT);
				memoryErrorsLabel.setText("Memory errors");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return memoryErrorsLabel;
	}
	private final Label getCountLabel() {
		if (countLabel == null) {
			try {
				countLabel = new Label();
				countLabel.setName("Label1");
				countLabel.setAlignment(Label.RIGHT);
				countLabel.setText("Count");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return countLabel;
	}
	private final Button getGoButton() {
		if (goButton == null) {
			try {
				goButton = new Button();
				goButton.setName("GoButton");
				goButton.setLabel("Go");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return goButton;
	}
	private final TextField getDisasmText() {
		if (disasmText == null) {
			try {
				disasmText = new TextField();
				disasmText.setName("DisasmText");
				disasmText.setEditable(false);
				disasmText.setColumns(42);
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return disasmText;
	}
	/**
	 * Created once, with a new Frame as owner and the contents panel in the centre; being
	 * non-modal, showing it does not block the other controls.
	 */
	private final Dialog getBreakpointsDialog() {
		if (breakpointsDialog == null) {
			try {
				breakpointsDialog = new java.awt.Dialog(new java.awt.Frame());
				breakpointsDialog.setName("Dialog2");
				breakpointsDialog.setLayout(new java.awt.BorderLayout());
				breakpointsDialog.setBackground(java.awt.SystemColor.menu);
				breakpointsDialog.setBounds(40, 270, 313, 187);
				breakpointsDialog.setModal(false);
				breakpointsDialog.setTitle("Breakpoints");
				getBreakpointsDialog().add(getContentsPanel(), "Center");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return breakpointsDialog;
	}
	private final Button getDeleteButton() {
		if (deleteButton == null) {
			try {
				deleteButton = new Button();
				deleteButton.setName("DeleteButton");
				deleteButton.setLabel("Delete");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return deleteButton;
	}
	private final Button getDelAllButton() {
		if (delAllButton == null) {
			try {
				delAllButton = new Button();
				delAllButton.setName("DelAllButton");
				delAllButton.setLabel("Delete All");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return delAllButton;
	}
	/**
	 * The list of breakpoint addresses fills the centre, and the column of Add, Delete, Delete All
	 * and Close buttons sits on the east.
	 */
	private final Panel getContentsPanel() {
		if (contentsPanel == null) {
			try {
				contentsPanel = new java.awt.Panel();
				contentsPanel.setName("ContentsPane");
				contentsPanel.setLayout(new java.awt.BorderLayout());
				getContentsPanel().add(getBreakpointList(), "Center");
				getContentsPanel().add(getButtonPanel(), "East");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return contentsPanel;
	}
	private final Choice getActionChoice() {
		if (actionChoice == null) {
			try {
				actionChoice = new Choice();
				actionChoice.setName("Choice1");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return actionChoice;
	}
	private final Button getStepOverButton() {
		if (stepOverButton == null) {
			try {
				stepOverButton = new Button();
				stepOverButton.setName("CallButton");
				stepOverButton.setLabel("Step Over");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return stepOverButton;
	}
	private final Button getCloseButton() {
		if (closeButton == null) {
			try {
				closeButton = new Button();
				closeButton.setName("Button1");
				closeButton.setLabel("Close");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return closeButton;
	}
	private final Button getBreakpointsButton() {
		if (breakpointsButton == null) {
			try {
				breakpointsButton = new Button();
				breakpointsButton.setName("BreakpointsButton");
				breakpointsButton.setLabel("View Breakpoints");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return breakpointsButton;
	}
	private final List getBreakpointList() {
		if (breakpointList == null) {
			try {
				breakpointList = new java.awt.List();
				breakpointList.setName("BreakpointList");
				breakpointList.setBackground(java.awt.SystemColor.window);
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return breakpointList;
	}
	private final Button getAddButton() {
		if (addButton == null) {
			try {
				addButton = new Button();
				addButton.setName("AddButton");
				addButton.setLabel("Add");
			} catch (Throwable e) {
				handleError(e);
			}
		}
		return addButton;
	}
	/**
	 * PropertyChangeSupport skips the event when the old and new values are equal and non-null.
	 */
	public final void fireModelChange(String propertyName, Object oldValue, Object newValue) {
		getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}
	/**
	 * listener may be a single ValueListener or a chain built by ValueEventMulticaster; with none
	 * registered, the event is dropped.
	 */
	public final void fireChangeStarted(ValueEvent event) 
	{
		if (listener == null) 
			return;
		listener.onChangeStarted(event);
	}
	public final void fireChangeEnded(ValueEvent event) {
		if (listener == null) 
			return;
		listener.onChangeEnded(event);
	}
	/**
	 * Removes the selected line and the Vector element at the same index, keeping the two
	 * collections aligned; nothing happens when no line is selected (index -1).
	 */
	public final void removeBreakpoint() {
		int position = getBreakpointList().getSelectedIndex();
		if (position == -1) 
			return;
		getBreakpointList().delItem(position);
		breakpoints.removeElementAt(position);
	}
	/**
	 * Empties the address Vector and the displayed list together so they stay aligned.
	 */
	public final void clearBreakpoints() {
		breakpoints.removeAllElements();
		getBreakpointList().removeAll();
	}
	private final void syncActionHandler() {
		try {
			/* Set the value of the property named "actionHandler" */
			setActionHandler(getSimulationModel().getMemory());
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void syncRunState() {
		try {
			/* Set the value of the property named "runState" */
			setRunState(getSimulationModel().getCpu());
		} catch (Throwable e) {
			handleError(e);
		}
	}
	/**
	 * Re-applies the current model through setSimulationModel under the updating guard; the value
	 * is unchanged, so that call finds no change and returns. The catch clears the flag so that a
	 * failure does not leave later reloads blocked.
	 */
	private final void reloadModel() {
		try {
			if (updating == false) {				
				updating = true;
				/* Set the value of the property named simulationModel. */
				setSimulationModel(getSimulationModel());
				updating = false;}
		} catch (Throwable e) {
			updating = false;
			handleError(e);
		}
	}
	/**
	 * Same as reloadModel but skipped for a null model; setSimulationModel calls it right after
	 * storing a new model.
	 */
	private final void reloadModelIfSet() {
		try {
			if (updating == false) {				
				updating = true;
				if (getSimulationModel() != null) {
					/* Set the value of the property named simulationModel. */
					setSimulationModel(getSimulationModel());
				} 	updating = false;}
		} catch (Throwable e) {
			updating = false;
			handleError(e);
		}
	}
	private final void onCountTextChanged(TextEvent args) {
		try {
			// Enable the button only if a valid integer is set.
			getStepButton().setEnabled(getCountInput().isParsed());
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onDecimalToggled(ItemEvent args) {
		try {
			updateDisplay();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	/**
	 * stepBy reaches this through handleErrorSafely; like the dialogs in run() and stepOver(), it
	 * shows the failure's message under a Simulation Halted heading.
	 */
	public final void showError(Throwable e) {
		MessageDialog message = new MessageDialog(this);
		message.addMessage("        Simulation Halted        ");
		message.addMessage(e.getMessage());
		message.centerOnOwner();
	}
	/**
	 * Executes the count through stepN on the event thread. An exception is shown in a dialog, and
	 * actionPerformed still fires change-ended and redraws afterwards.
	 */
	private final void stepBy(ActionEvent event) {
		try {
			getSimulationModel().stepN(getCountInput().getValue());
		} catch (Throwable e) {
			handleErrorSafely(e);
		}
	}
	/**
	 * The selected index (0 for Ignore, 1 for Log, 2 for Abort) becomes the memory device's mode;
	 * with no model set, actionHandler is null and the call ends in the catch.
	 */
	private final void onActionSelected(ItemEvent args) {
		try {
			actionHandler.setMode(getActionChoice().getSelectedIndex());
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void addAbortItem() {
		try {
			getActionChoice().add("Abort");
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void disableStepOverOnGo(ActionEvent args) {
		try {
			getStepOverButton().setEnabled(false);
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void disableStepOverOnStepOver(ActionEvent args) {
		try {
			getStepOverButton().setEnabled(false);
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void disableStepButton(ActionEvent args) {
		try {
			getStepButton().setEnabled(false);
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void disableGoButton(ActionEvent args) {
		try {
			getGoButton().setEnabled(false);
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void enableStopOnStepOver(ActionEvent args) {
		try {
			getStopButton().setEnabled(true);
		} catch (Throwable e) {
			handleError(e);
		}
	}
	/**
	 * Runs after onAddBreakpointChecked in actionPerformed, so pressing Enter adds the typed
	 * address before the field is emptied.
	 */
	private final void clearAddressInput(ActionEvent args) {
		try {
			getAddressInput().setText("");
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void addLogItem() {
		try {
			getActionChoice().add("Log");
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onAddressTextChanged(TextEvent args) {
		try {
			// Only enable the button when a valid address is in the
			// field.
			getAddButton().setEnabled(getAddressInput().isParsed());
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onDialogClosing(WindowEvent args) {
		try {
			getBreakpointsDialog().dispose();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void disableGoOnGo(ActionEvent args) {
		try {
			getGoButton().setEnabled(false);
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void packBreakpointsDialog(WindowEvent args) {
		try {
			getBreakpointsDialog().pack();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void showBreakpointsDialog(ActionEvent args) {
		try {
			getBreakpointsDialog().show();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void hideBreakpointsDialog(ActionEvent args) {
		try {
			getBreakpointsDialog().dispose();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void enableStopOnGo(ActionEvent args) {
		try {
			getStopButton().setEnabled(true);
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void disableStepOnGo(ActionEvent args) {
		try {
			getStepButton().setEnabled(false);
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void updateDisplayOnChange(ActionEvent event) {
		try {
			updateDisplay();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void addIgnoreItem() {
		try {
			getActionChoice().add("Ignore");
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onRemoveBreakpoint(ActionEvent args) {
		try {
			removeBreakpoint();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onAddBreakpointChecked(ActionEvent args) {
		try {
			/* Action in the address field: add it if it holds a valid number. */
			addBreakpointIfChecked(getAddressInput().getValue(), getAddressInput().isParsed());
		} catch (Throwable e) {
			handleError(e);
		}
	}
	/**
	 * The Add button is enabled only while the field parses, so this path adds without checking
	 * isParsed itself.
	 */
	private final void onAddBreakpoint(ActionEvent args) {
		try {
			addBreakpoint(getAddressInput().getValue());
		} catch (Throwable e) {
			handleError(e);
		}
	}
	/**
	 * Only sets the flag; run() sees it before its next step, so the instruction in progress
	 * completes first.
	 */
	private final void onStopPressed(ActionEvent args) {
		try {
			stopRequested = true;
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onGoStarting(ActionEvent args) {
		try {
			this.fireChangeStarted(new ValueEvent(this));
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onStartThread(ActionEvent args) {
		try {
			this.startThread();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void handleErrorSafely(Throwable e) {
		try {
			showError(e);
		} catch (Throwable ex) {
			handleError(ex);
		}
	}
	private final void onStepEnded(ActionEvent args) 
	{
		try {
			fireChangeEnded(new ValueEvent(this));
		} 
		catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onStepOverAction(ActionEvent args) {
		try {
			stepOver();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onStepOverStarting(ActionEvent args) 
	{
		try {
			this.fireChangeStarted(new ValueEvent(this));
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onClearBreakpoints(ActionEvent args) {
		try {
			clearBreakpoints();
		} catch (Throwable e) {
			handleError(e);
		}
	}
	private final void onStepStarting(ActionEvent args) {
		try {
			this.fireChangeStarted(new ValueEvent(this));
		} catch (Throwable e) {
			handleError(e);
		}
	}
	public final synchronized void addModelChangeListener(PropertyChangeListener listener) {
		getChangeSupport().addPropertyChangeListener(listener);
	}
	/**
	 * Chains the new listener onto any existing ones, so several listeners can receive the same
	 * change events.
	 */
	public final void addListener(ValueListener listener) {
		this.listener = ValueEventMulticaster.add(this.listener, listener);
	}
	/**
	 * Otherwise identical to addBreakpoint: duplicates are ignored, and a new address goes to the
	 * end of both the Vector and the displayed list, written by ChipController.toHex4.
	 */
	public final void addBreakpointIfChecked(int address, boolean isChecked) {
		// Only do this if the boolean is true.
		if (!isChecked)
			return;

		Integer value = new Integer(address);
		if (breakpoints.contains(value))
			return;

		breakpoints.addElement(value);
		getBreakpointList().add(ChipController.toHex4(address));
	}
	/**
	 * Adding an address that is already present changes nothing; for example, adding 4096 twice
	 * leaves one entry in each collection.
	 */
	public final void addBreakpoint(int address) {
		Integer value = new Integer(address);
		if (breakpoints.contains(value))
			return;

		breakpoints.addElement(value);
		getBreakpointList().add(ChipController.toHex4(address));
	}
	/**
	 * Each control can match several tests, and the handlers run in the order written. Step sends
	 * change-started, steps by the count, sends change-ended and redraws. Go sends change-started,
	 * disables Step, enables Stop, disables Go and Step Over, then starts the worker thread. Step
	 * Over sends change-started, enables Stop, disables Go, Step and Step Over, then calls
	 * stepOver(), which restores them. Enter in the address field adds the address, then clears
	 * the field.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == getStepButton())
			onStepStarting(e);
		if (e.getSource() == getStepButton())
			stepBy(e);
		if (e.getSource() == getStepButton())
			onStepEnded(e);
		if (e.getSource() == getStepButton())
			updateDisplayOnChange(e);
		if (e.getSource() == getGoButton())
			onGoStarting(e);
		if (e.getSource() == getGoButton())
			disableStepOnGo(e);
		if (e.getSource() == getGoButton())
			enableStopOnGo(e);
		if (e.getSource() == getStopButton())
			onStopPressed(e);
		if (e.getSource() == getBreakpointsButton())
			showBreakpointsDialog(e);
		if (e.getSource() == getCloseButton())
			hideBreakpointsDialog(e);
		if (e.getSource() == getGoButton())
			disableGoOnGo(e);
		if (e.getSource() == getAddButton())
			onAddBreakpoint(e);
		if (e.getSource() == getDeleteButton())
			onRemoveBreakpoint(e);
		if (e.getSource() == getDelAllButton())
			onClearBreakpoints(e);
		if (e.getSource() == getAddressInput())
			onAddBreakpointChecked(e);
		if (e.getSource() == getAddressInput())
			clearAddressInput(e);
		if (e.getSource() == getStepOverButton())
			onStepOverStarting(e);
		if (e.getSource() == getStepOverButton())
			enableStopOnStepOver(e);
		if (e.getSource() == getStepOverButton())
			disableGoButton(e);
		if (e.getSource() == getStepOverButton())
			disableStepButton(e);
		if (e.getSource() == getStepOverButton())
			disableStepOverOnStepOver(e);
		if (e.getSource() == getStepOverButton())
			onStepOverAction(e);
		// Go's last two handlers come after the others, so the thread starts only once every
		// button has been switched.
		if (e.getSource() == getGoButton())
			disableStepOverOnGo(e);
		if (e.getSource() == getGoButton())
			onStartThread(e);
	}
	/**
	 * All child components are created and wired here; a model still has to be supplied with
	 * setSimulationModel.
	 */
	public SimulationView() {
		super();
		initLayout();
	}


}
