/*
 * Panel that shows eight consecutive lines of a disassembly listing, starting from an address
 * typed into a number field, with buttons that scroll by one line or by eight and a checkbox for
 * decimal operands. Setting the memory model fires a "memoryModel" property change that the panel
 * hears itself and answers by building a fresh CodeListing over that model. setStart seeds the
 * addresses vector with one start address, and each refreshLines pass asks the listing for the
 * text at each shown slot and writes the following instruction's address into the next slot. The
 * vector therefore grows as the user scrolls down, offset indexes the top shown slot, and updateAt
 * compares memory events against those slots. A listing must exist, via setMemoryModel or
 * openModel, before setStart is called, because showLine reads from it.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.TextListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class CodeViewer extends Panel
        implements ActionListener,ItemListener,TextListener,PropertyChangeListener {
    public Button downLineButton = null;
    public Button downPageButton = null;
    public Label line1Label = null;
    public Label addressLabel = null;
    public Label line2Label = null;
    public Label line3Label = null;
    public Label line4Label = null;
    public Label line5Label = null;
    public Label line6Label = null;
    public Label line7Label = null;
    public Label line8Label = null;
    public Label titleLabel = null;
    public NumberField numberInput = null;
    public Panel titlePanel = null;
    public Panel buttonPanel = null;
    public Panel linePanel = null;
    public Button setStartButton = null;
    public Button upLineButton = null;
    public Button upPageButton = null;
    /**
     * Created on first use by getChangeSupport, so it is null until the first fire or listener
     * registration.
     */
    public transient java.beans.PropertyChangeSupport changeSupport;
    public MemoryDevice memoryModel = null;
    /**
     * Address held in slot 0 of addresses; setStart sets it, and updateAt moves it to the top
     * shown address when it restarts the listing.
     */
    public int startAddress;
    /**
     * Index into addresses of the line shown in the first label; lineUp and pageUp keep it from
     * going below zero, while lineDown and pageDown have no upper bound.
     */
    public int offset;
    /**
     * Slot i holds the start address of listing line i counted from startAddress; null until
     * setStart, which makes refresh, refreshLines and updateAt return early.
     */
    public java.util.Vector addresses;
    /**
     * Replaced by each openModel call; setDecimal and showLine use whichever listing was created
     * last.
     */
    public CodeListing listing;
    public Checkbox decimalCheckbox = null;
/**
 * Dispatch button and address field actions.
 */
public final void actionPerformed(java.awt.event.ActionEvent e) {
	// The sources are distinct components, so at most one of these handlers runs for a given
	// event.
	if (e.getSource() == getUpPageButton()) 
		onUpPageAction(e);
	if (e.getSource() == getUpLineButton()) 
		onUpLineAction(e);
	if (e.getSource() == getDownLineButton()) 
		onDownLineAction(e);
	if (e.getSource() == getDownPageButton()) 
		onDownPageAction(e);
	if (e.getSource() == getSetStartButton()) 
		onSetStartAction(e);
	if (e.getSource() == getNumberInput()) 
		onNumberAction(e);
	return;
}
private void addListeners() {
	getUpPageButton().addActionListener(this);
	getUpLineButton().addActionListener(this);
	getDownLineButton().addActionListener(this);
	getDownPageButton().addActionListener(this);
	getSetStartButton().addActionListener(this);
	getNumberInput().addActionListener(this);
	getNumberInput().addTextListener(this);
	getDecimalCheckbox().addItemListener(this);
	// Registering the panel for its own property changes is what turns setMemoryModel into a call
	// to openModel through propertyChange.
	listenChanges(this);
	return;
}
/**
 * @param propertyName java.lang.String
 * @param oldValue java.lang.Object
 * @param newValue java.lang.Object
 */
public final void fireChange(String propertyName, Object oldValue, Object newValue) {
	// PropertyChangeSupport skips the event when old and new values are equal and non-null, so
	// setting the same model again does not rebuild the listing.
	getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	return;
}
public CodeViewer() {
    super();
    initUi();
}
/**
 * Return the ChangeSupport property value.
 * @return PropertyChangeSupport
 */
public final java.beans.PropertyChangeSupport getChangeSupport() {
	if (changeSupport == null) {
		changeSupport = new java.beans.PropertyChangeSupport(this);
	};
	return changeSupport;
}
/**
 * Return the eight-row grid layout of the line panel.
 * @return GridLayout
 */
private java.awt.GridLayout createGridLayout() {
	java.awt.GridLayout aGridLayout = null;
	try {
			// With zero columns and eight rows, GridLayout derives the column count from the
			// component count, so the eight labels give 8 rows by 1 column.
			aGridLayout = new java.awt.GridLayout();
			aGridLayout.setRows(8);
	} catch (java.lang.Throwable ivjExc) {
	}
	return aGridLayout;
}
/**
 * Return the ButtonPanel property value.
 * @return Panel
 */
private java.awt.Panel getButtonPanel() {
	// These constraints are only used on the first call, when the panel is built.
	java.awt.GridBagConstraints constraintsUpPage = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsUpLine = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsDownLine = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsDownPage = new java.awt.GridBagConstraints();
	
	
	if (buttonPanel == null) {
		try {
			// Once the field is assigned, the getButtonPanel calls below return this same panel
			// instead of building another.
			buttonPanel = new java.awt.Panel();
			buttonPanel.setName("Panel3");
			buttonPanel.setLayout(new java.awt.GridBagLayout());
			
			constraintsUpPage.gridx = 0;
			constraintsUpPage.gridy = 0;
			constraintsUpPage.gridwidth = 1;
			constraintsUpPage.gridheight = 1;
			constraintsUpPage.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsUpPage.anchor = java.awt.GridBagConstraints.CENTER;
			constraintsUpPage.weightx = 0.0;
			constraintsUpPage.weighty = 0.0;
			getButtonPanel().add(getUpPageButton(), constraintsUpPage);
			
			constraintsUpLine.gridx = 0;
			constraintsUpLine.gridy = 1;
			constraintsUpLine.gridwidth = 1;
			constraintsUpLine.gridheight = 1;
			constraintsUpLine.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsUpLine.anchor = java.awt.GridBagConstraints.NORTH;
			// Only the up-line button has nonzero weights, so it absorbs the extra space, and its
			// NORTH anchor keeps it directly under the up-page button.
			constraintsUpLine.weightx = 1.0;
			constraintsUpLine.weighty = 1.0;
			getButtonPanel().add(getUpLineButton(), constraintsUpLine);
			
			constraintsDownLine.gridx = 0;
			constraintsDownLine.gridy = 2;
			constraintsDownLine.gridwidth = 1;
			constraintsDownLine.gridheight = 1;
			constraintsDownLine.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsDownLine.anchor = java.awt.GridBagConstraints.CENTER;
			constraintsDownLine.weightx = 0.0;
			constraintsDownLine.weighty = 0.0;
			getButtonPanel().add(getDownLineButton(), constraintsDownLine);
			
			constraintsDownPage.gridx = 0;
			constraintsDownPage.gridy = 3;
			constraintsDownPage.gridwidth = 1;
			constraintsDownPage.gridheight = 1;
			constraintsDownPage.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsDownPage.anchor = java.awt.GridBagConstraints.CENTER;
			constraintsDownPage.weightx = 0.0;
			constraintsDownPage.weighty = 0.0;
			getButtonPanel().add(getDownPageButton(), constraintsDownPage);
			
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return buttonPanel;
}
/**
 * Return the DecimalCheckbox property value.
 * @return Checkbox
 */
private java.awt.Checkbox getDecimalCheckbox() {
	if (decimalCheckbox == null) {
		try {
			decimalCheckbox = new java.awt.Checkbox();
			decimalCheckbox.setName("Checkbox1");
			decimalCheckbox.setLabel("Decimal Operands");
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return decimalCheckbox;
}
/**
 * Return the DownLineButton property value.
 * @return Button
 */
private java.awt.Button getDownLineButton() {
	if (downLineButton == null) {
		try {
            downLineButton = new java.awt.Button();
            downLineButton.setName("DownLine");
            downLineButton.setLabel("v");
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return downLineButton;
}
/**
 * Return the DownPageButton property value.
 * @return Button
 */
private java.awt.Button getDownPageButton() {
	if (downPageButton == null) {
		try {
            downPageButton = new java.awt.Button();
            downPageButton.setName("DownPage");
            // Style 1 is Font.BOLD; the bold page buttons carry the same glyph as the plain line
            // buttons and differ only in weight.
            downPageButton.setFont(new java.awt.Font("dialog", 1, 12));
            downPageButton.setLabel("v");
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return downPageButton;
}
/**
 * Return the Label property value.
 * @return Label
 */
private java.awt.Label getLine1Label() {
	if (line1Label == null) {
		try {
            line1Label = new java.awt.Label();
            line1Label.setName("Label1");
            // A monospaced font gives every character the same width, so the listing text lines up
            // in columns across the eight rows.
            line1Label.setFont(new java.awt.Font("monospaced", 0, 12));
            line1Label.setText("");
            line1Label.setBackground(java.awt.SystemColor.window);
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return line1Label;
}
/**
 * Return the Label property value.
 * @return Label
 */
private java.awt.Label getLine2Label() {
	if (line2Label == null) {
		try {
            line2Label = new java.awt.Label();
            line2Label.setName("Label2");
            line2Label.setFont(new java.awt.Font("monospaced", 0, 12));
            line2Label.setText("");
            line2Label.setBackground(java.awt.SystemColor.window);
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return line2Label;
}
/**
 * Return the Label property value.
 * @return Label
 */
private java.awt.Label getLine3Label() {
	if (line3Label == null) {
		try {
            line3Label = new java.awt.Label();
            line3Label.setName("Label3");
            line3Label.setFont(new java.awt.Font("monospaced", 0, 12));
            line3Label.setText("");
            line3Label.setBackground(java.awt.SystemColor.window);
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return line3Label;
}
/**
 * Return the Label property value.
 * @return Label
 */
private java.awt.Label getLine4Label() {
	if (line4Label == null) {
		try {
            line4Label = new java.awt.Label();
            line4Label.setName("Label4");
            line4Label.setFont(new java.awt.Font("monospaced", 0, 12));
            line4Label.setText("");
            line4Label.setBackground(java.awt.SystemColor.window);
		} catch (java.lang.Throwable ivjExc) {
		}
	}
	return line4Label;
}
/**
 * Return the Label property value.
 * @return Label
 */
private java.awt.Label getLine5Label() {
	if (line5Label == null) {
	try {
	line5Label = new java.awt.Label();
	line5Label.setName("Label5");
	line5Label.setFont(new java.awt.Font("monospaced", 0, 12));
	line5Label.setText("");
	line5Label.setBackground(java.awt.SystemColor.window);
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return line5Label;
}
/**
 * Return the Label property value.
 * @return Label
 */
private java.awt.Label getLine6Label() {
	if (line6Label == null) {
	try {
	line6Label = new java.awt.Label();
	line6Label.setName("Label6");
	line6Label.setFont(new java.awt.Font("monospaced", 0, 12));
	line6Label.setText("");
	line6Label.setBackground(java.awt.SystemColor.window);
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return line6Label;
}
/**
 * Return the Label property value.
 * @return Label
 */
private java.awt.Label getLine7Label() {
	if (line7Label == null) {
	try {
	line7Label = new java.awt.Label();
	line7Label.setName("Label7");
	line7Label.setFont(new java.awt.Font("monospaced", 0, 12));
	line7Label.setText("");
	line7Label.setBackground(java.awt.SystemColor.window);
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return line7Label;
}
/**
 * Return the Label property value.
 * @return Label
 */
private java.awt.Label getLine8Label() {
	if (line8Label == null) {
	try {
	line8Label = new java.awt.Label();
	line8Label.setName("Label8");
	line8Label.setFont(new java.awt.Font("monospaced", 0, 12));
	line8Label.setText("");
	line8Label.setBackground(java.awt.SystemColor.window);
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return line8Label;
}
/**
 * Return the LinePanel property value.
 * @return Panel
 */
private java.awt.Panel getLinePanel() {
	if (linePanel == null) {
	try {
	/* Create part id=Panel4 */
	linePanel = new java.awt.Panel();
	linePanel.setName("Panel4");
	linePanel.setLayout(createGridLayout());
	// Add order fixes the row order: refreshLines puts slot offset in Label1 and slot offset+7 in
	// Label8.
	linePanel.add(getLine1Label());
	getLinePanel().add(getLine2Label(), getLine2Label().getName());
	getLinePanel().add(getLine3Label(), getLine3Label().getName());
	getLinePanel().add(getLine4Label(), getLine4Label().getName());
	getLinePanel().add(getLine5Label(), getLine5Label().getName());
	getLinePanel().add(getLine6Label(), getLine6Label().getName());
	getLinePanel().add(getLine7Label(), getLine7Label().getName());
	getLinePanel().add(getLine8Label(), getLine8Label().getName());
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return linePanel;
}
/**
 * Return the MemoryModel property value.
 * @return MemoryDevice
 */
public final MemoryDevice getMemoryModel() {
	return memoryModel;
}
/**
 * Return the NumberInput property value.
 * @return NumberField
 */
private NumberField getNumberInput() {
	if (numberInput == null) {
	try {
	/* Create part id=NumberInput1 */
	numberInput = new NumberField();
	numberInput.setName("NumberInput1");
	// The text 4000 and the value 16384 agree when read as hexadecimal, since 0x4000 is 16384; the
	// maximum 65535 is 0xFFFF, the top of a 16-bit address.
	numberInput.setText("4000");
	numberInput.setValue(16384);
	numberInput.setMax(65535);
	numberInput.setColumns(4);
	numberInput.setDigits(4);
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return numberInput;
}
/**
 * Return the SetStartButton property value.
 * @return Button
 */
private java.awt.Button getSetStartButton() {
	if (setStartButton == null) {
	try {
	setStartButton = new java.awt.Button();
	setStartButton.setName("SetStart");
	setStartButton.setLabel("Set Start");
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return setStartButton;
}
/**
 * Return the AddressLabel property value.
 * @return Label
 */
private java.awt.Label getAddressLabel() {
	if (addressLabel == null) {
	try {
	/* Create part id=Label10 */
	addressLabel = new java.awt.Label();
	addressLabel.setName("Label10");
	addressLabel.setAlignment(java.awt.Label.RIGHT);
	addressLabel.setText("Address");
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return addressLabel;
}
/**
 * Return the TitleLabel property value.
 * @return Label
 */
private java.awt.Label getTitleLabel() {
	if (titleLabel == null) {
	try {
	/* Create part id=Label9 */
	titleLabel = new java.awt.Label();
	titleLabel.setName("Label9");
	titleLabel.setFont(new java.awt.Font("dialog", 1, 12));
	titleLabel.setText("Code Viewer");
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return titleLabel;
}
/**
 * Return the TitlePanel property value.
 * @return Panel
 */
private java.awt.Panel getTitlePanel() {
	if (titlePanel == null) {
	try {
	/* Create part id=Panel1 */
	titlePanel = new java.awt.Panel();
	titlePanel.setName("Panel1");
	titlePanel.setLayout(new java.awt.FlowLayout());
	// FlowLayout places the controls left to right in add order: title, address caption, input
	// field, Set Start button.
	titlePanel.add(getTitleLabel());
	getTitlePanel().add(getAddressLabel(), getAddressLabel().getName());
	getTitlePanel().add(getNumberInput(), getNumberInput().getName());
	getTitlePanel().add(getSetStartButton(), getSetStartButton().getName());
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return titlePanel;
}
/**
 * Return the UpLineButton property value.
 * @return Button
 */
private java.awt.Button getUpLineButton() {
	if (upLineButton == null) {
	try {
	upLineButton = new java.awt.Button();
	upLineButton.setName("UpLine");
	upLineButton.setLabel("^");
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return upLineButton;
}
/**
 * Return the UpPageButton property value.
 * @return Button
 */
private java.awt.Button getUpPageButton() {
	if (upPageButton == null) {
	try {
	upPageButton = new java.awt.Button();
	upPageButton.setName("UpPage");
	upPageButton.setFont(new java.awt.Font("dialog", 1, 12));
	upPageButton.setLabel("^");
	} catch (java.lang.Throwable ivjExc) {
	}
	}
	return upPageButton;
}
/**
 * Initializes the GUI components.
 */
private void initUi() {
	setName("CodeViewer");
	setLayout(new java.awt.BorderLayout());
	setBackground(java.awt.SystemColor.control);
	setSize(286, 216);
	add(getTitlePanel(), "North");
	add(getButtonPanel(), "East");
	add(getLinePanel(), "Center");
	add(getDecimalCheckbox(), "South");
	// Runs after the getters above have built each control, so the listeners attach to the same
	// instances that were laid out.
	addListeners();
	return;
}
/**
 * Enable the Set Start button only while the address field holds a valid value.
 */
public final void textValueChanged(java.awt.event.TextEvent e) {
	if (e.getSource() == getNumberInput()) 
		onInputTextChanged(e);
	return;
}
public final void itemStateChanged(java.awt.event.ItemEvent e) {
	// Order matters: onDecimalToggled switches the listing's operand format first, then
	// onDecimalRefresh redraws the labels in that format.
	if (e.getSource() == getDecimalCheckbox()) 
		onDecimalToggled(e);
	if (e.getSource() == getDecimalCheckbox()) 
		onDecimalRefresh(e);
	return;
}
public final void lineDown() {
	// After any refresh the vector holds slots through offset+8, so the new top slot already
	// exists. For example, after setStart slots 0 to 8 are filled, and moving to offset 1 redraws
	// slots 1 to 8 and appends slot 9.
	offset++;
	refreshLines();
}
public final void lineUp() {

	// The vector is kept, so scrolling back up reuses addresses already computed rather than
	// stepping backward through memory.
	if (offset == 0) return;
	offset--;
	refreshLines();
}
/**
 * @param listener java.beans.PropertyChangeListener
 */
public final synchronized void listenChanges(java.beans.PropertyChangeListener listener) {
	// Used both by this panel for itself and by outside listeners such as an enclosing frame that
	// forwards memoryModel changes.
	getChangeSupport().addPropertyChangeListener(listener);
}

/**
 * Rebuild the listing for the current memory model.
 */
private void onModelChanged(java.beans.PropertyChangeEvent e) {
	// Only the listing is replaced; addresses and offset stay as they were, so the next refresh
	// reads the new model at the previously computed addresses.
	try {
	
	openModel(getMemoryModel());
	
	
	} catch (Throwable t) {
	
	
	}
}
private void onDecimalRefresh(java.awt.event.ItemEvent e) {
	// Any exception, for example from setDecimal when no listing exists yet, is dropped, and the
	// redraw still runs as a separate handler.
	try {
		refreshLines();
	} catch (Throwable t) {
	
	}
}

private void onDecimalToggled(java.awt.event.ItemEvent e) {
	try {
		setDecimal(getDecimalCheckbox().getState());
	} catch (Throwable t) {
	
	}
}

private void onDownLineAction(java.awt.event.ActionEvent e) {
	try {
		lineDown();
	} catch (Throwable t) {
	
	}
}

private void onDownPageAction(java.awt.event.ActionEvent e) {
	try {
		pageDown();
	} catch (Throwable t) {
	
	}
}

/**
 * @param e java.awt.event.TextEvent
 */
private void onInputTextChanged(java.awt.event.TextEvent e) {
	try {
		// Called on each text change, so Set Start is enabled exactly while the field's current
		// text parses.
		getSetStartButton().setEnabled(getNumberInput().isParsed());
	} catch (Throwable t) {
	
	}
}
/**
 * @param e java.beans.PropertyChangeEvent
 */
private void onMemoryModelEvent(java.beans.PropertyChangeEvent e) {
	try {
		resetModel(getMemoryModel());
	} catch (Throwable t) {

	}
}

private void onNumberAction(java.awt.event.ActionEvent e) {
	try {
		// Pressing Enter in the field does the same as the Set Start button, even when the field's
		// text does not currently parse.
		setStart(getNumberInput().getValue());
	} catch (Throwable t) {
	
	}
}
private void onSetStartAction(java.awt.event.ActionEvent e) {
	try {
		setStart(getNumberInput().getValue());
	} catch (Throwable t) {
	
	}
}
private void onUpLineAction(java.awt.event.ActionEvent e) {
	try {
		lineUp();
	} catch (Throwable t) {
	
	}
}

private void onUpPageAction(java.awt.event.ActionEvent e) {
	try {
		pageUp();
	} catch (Throwable t) {
	
	}

}

/**
 * Create the disassembly listing for the given memory model.
 * @param memoryModel MemoryDevice
 */
public final void openModel(MemoryDevice memoryModel) {
	

	// The parameter shadows the field of the same name; a null model is passed straight to the
	// listing.
	listing = new CodeListing();
	listing.setMemory(memoryModel);
	
	
	


}
public final void pageDown() {
	// Eight matches the label count: after a refresh the vector holds slots through offset+8, so
	// the new top index is exactly that last filled slot.
	offset += 8;
	refreshLines();
	
}
public final void pageUp() {

	if (offset == 0) return;
	// Partial pages clamp to the top; for example, offset 5 becomes -3 and then 0.
	offset -= 8;
	if (offset < 0) offset = 0;
	refreshLines();
	
}
/**
 * React to changes of this viewer's own memory model property.
 * @param evt java.beans.PropertyChangeEvent
 */
public final void propertyChange(java.beans.PropertyChangeEvent evt) {
	// Both branches test the same condition, so a memoryModel change first runs resetModel and
	// then rebuilds the listing through onModelChanged.
	if (evt.getSource() == this && evt.getPropertyName().equals("memoryModel")) 
		onMemoryModelEvent(evt);
	if (evt.getSource() == this && evt.getPropertyName().equals("memoryModel")) 
		onModelChanged(evt);

	return;
}
public final void refresh() {
	
	// Guards callers outside this panel before any start address has been set.
	if (addresses == null) return;
	refreshLines();


}
/**
 * Show the eight lines starting at the current offset.
 */
private void refreshLines() {
	

	// The order of the calls below is required: each showLine writes the slot that the following
	// call reads.
	if (addresses == null) return;
	showLine(offset,getLine1Label());
	showLine(offset + 1,getLine2Label());
	showLine(offset + 2,getLine3Label());
	showLine(offset + 3,getLine4Label());
	showLine(offset + 4,getLine5Label());
	showLine(offset + 5,getLine6Label());
	showLine(offset + 6,getLine7Label());
	showLine(offset + 7,getLine8Label());
}
/**
 * Does nothing.
 * @param memoryModel MemoryDevice
 */
public final void resetModel(MemoryDevice memoryModel) {
	

}
/**
 * Turn on or off decimal operands.
 * @param value boolean
 */
public final void setDecimal(boolean value) {
	
	listing.setDecimalOperands(value);



}
/**
 * Change memory model.
 * @param memoryModel MemoryDevice
 */
public final void setMemoryModel(MemoryDevice memoryModel) {
	
	// The field is set before firing, so listeners that call getMemoryModel see the new model.
	MemoryDevice oldModel = this.memoryModel;

	this.memoryModel = memoryModel;

	fireChange("memoryModel", oldModel, memoryModel);
}
/**
 * Restart the listing at the given address.
 * @param address int
 */
public final void setStart(int address) {
	
	startAddress = address;
	offset = 0;
	// Discards all addresses computed from the previous start, leaving a vector with one slot.
	addresses = new Vector();
	addresses.addElement(new Integer(startAddress));
	refreshLines();
}
/**
 * Show the indexed line of the listing in the given label and
 * record the address of the line after it.
 * @param lineNumber int
 */
private void showLine(int lineNumber, Label label) {
	
	// The slot was written by the previous showLine call in this pass or by an earlier refresh.
	Object o = addresses.elementAt(lineNumber);
	if (o == null) {
		label.setText("I am lost!");
		return;
	}
	// The listing is positioned on the slot's address, then yields that instruction's text and the
	// address that follows it.
	listing.setAddress(((Integer)o).intValue());
	label.setText(listing.getText());
	// Appends when this is the last slot; otherwise it overwrites, so a memory change that alters
	// an instruction's length also moves the addresses of the lines after it. If getNextAddress
	// returns 0x4003, slot lineNumber+1 becomes 0x4003 either way.
	if (lineNumber+1 == addresses.size()) {
		addresses.addElement(new Integer(listing.getNextAddress()));
	}
	else {
		addresses.setElementAt(new Integer(listing.getNextAddress()), lineNumber+1);
	}
}
/**
 * Update the lines if the given change is relevant to what is shown.
 * @param mEvent MemoryEvent
 */
public final void updateAt(MemoryEvent mEvent) {
	
	// Both tests read slots offset and offset+8, the first shown address and the address after the
	// eighth shown line.
	if (addresses == null) return;
	// Does the change begin before the first shown line and reach the start address?
	if (mEvent.getAddress() < ((Integer)addresses.elementAt(offset)).intValue()
			&& mEvent.getValue() >= startAddress) {
		// Restart the listing at the first shown line
		startAddress = ((Integer)addresses.elementAt(offset)).intValue();
		// With startAddress now the former top address, clearing offset and the vector keeps the
		// same first line on screen but forgets the lines above it, so lineUp can no longer scroll
		// back past it.
		offset = 0;
		addresses = new Vector();
		addresses.addElement(new Integer(startAddress));
		refreshLines();
	} else if (mEvent.getAddress() <
			((Integer)addresses.elementAt(offset+8)).intValue()
			&& mEvent.getValue() >=
			((Integer)addresses.elementAt(offset)).intValue()) {
		// The change overlaps the shown lines
		refreshLines();
	}

}
}
