/*
 * Shows a window where the user picks which parts of the emulator's state to capture: a free-text
 * label, elapsed time, CPU registers and flags, the disassembled instruction at PC, and up to two
 * memory ranges. buildSnapshotText assembles the chosen parts into one string. The copy button
 * puts that string on the system clipboard, and the log button prints it to Emulator.output
 * between marker lines. The controls are created lazily by getter methods, which buildFrame pulls
 * in through getContentsPane. setSimulationModel supplies the timer, registers and memory read
 * while a snapshot is built.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeSupport;

/** Snapshot frame
 */
public
class SnapshotFrame
extends Frame
implements ActionListener, WindowListener
{
	// Frame controls, set to null until their first use

	public Button copyButton = null;
	public Button writeLogButton = null;
	public Checkbox nextInstructionCheckBox = null;

	/**
	 * Supplies the timer for the time line; it is set only through setSimulationModel, which also
	 * fills cpu and memory.
	 */
	public Emulator simulationModel;

    public Registers cpu;

    public MemoryDevice memory;

	public Panel contentsPane = null;
	public NumberField end2Field = null;
	public NumberField end1Field = null;
	public Label label1 = null;
	public Label label11 = null;
	public Checkbox memCheckBox1 = null;
	public Checkbox memCheckBox2 = null;
	public Panel panel1 = null;
	public Panel panel2 = null;
	public Panel panel3 = null;
	
	public Checkbox regCheckBox = null;
	public NumberField start1Field = null;
	public NumberField start2Field = null;
	public Panel panel4 = null;
	public TextField textField = null;
	public Checkbox timeCheckBox = null;

	/**
	 * Created on first use by getPropertyChangeSupport; transient keeps it out of the frame's
	 * serialized form.
	 */
	public transient PropertyChangeSupport changeSupport;

    /**
     * Building in the constructor creates the controls through the lazy getters before
     * setSimulationModel or any click can run.
     */
    public SnapshotFrame() {
		super();

		buildFrame();
    }

	private void addListeners() {
		this.addWindowListener (this);
		getWriteLogButton().addActionListener(this);
		getCopyButton().addActionListener(this);
	}

	private void buildFrame() {
		this.setName ("ClipFrame");
		this.setTitle("Snapshot");
		this.setLayout(new BorderLayout());
		this.setBackground(SystemColor.control);
		this.setSize(426, 240);
		this.setResizable(false);
		// getContentsPane creates the five rows and, through them, the controls that the snapshot
		// later reads.
		this.add(getContentsPane(), "Center");
		
		// Must follow getContentsPane so that the buttons fetched here are the same instances
		// already placed in panel3.
		addListeners();
	}

	private void closeWindow(WindowEvent event) {
		// Any error from dispose is dropped, so the window event never throws.
		try {
			this.dispose ();
		} catch (Throwable e) {
			// ignored
		}
	}

	private void copyToClipboard() {
	    Clipboard clipboard =
	        Toolkit.getDefaultToolkit().getSystemClipboard();
	    StringSelection selection =
	        new StringSelection(buildSnapshotText());
	    // The selection acts as its own clipboard owner, and the text is fixed at the moment of
	    // the click.
	    clipboard.setContents(selection, selection);
	}

	private FlowLayout createLeftAligned() {
		FlowLayout flowLayout = null;

		try {
			flowLayout = new FlowLayout();
			// Alignment 0 is FlowLayout.LEFT.
			flowLayout.setAlignment(0);
		} catch (Throwable exc) {
			// ignored
		}
		return flowLayout;
	}

	private GridLayout createGridLayout() {
		GridLayout gridLayout = null;
		
		try {
			// Five rows of one column, filled in order by getContentsPane: label field, option
			// checkboxes, the two memory ranges, and the buttons.
			gridLayout = new GridLayout(5, 1);
		} catch (Throwable exc) {
			// ignored
		}
		return gridLayout;
	}

	/** Writes the snapshot text to the emulator output.
	 */
	private void dumpSnapshot() {
		Emulator.output.println("*****Snapshot*****");
		Emulator.output.print(buildSnapshotText());
		Emulator.output.println("*****End of Snapshot*****");
	}

	/** Formats one 16-byte memory row: address, hex bytes and
	 * the printable characters between '|' marks.
	 */
	private String formatMemoryRow(int address) {
		// A row is toHex4 of the address, then two spaces, eight byte columns each followed by a
		// space, one extra space, eight more columns, then ' |', the sixteen characters, and '|'.
		StringBuffer sb = new StringBuffer(ChipController.toHex4(address));
		// Collects the text column in step with the hex columns, one character per byte.
		StringBuffer astr = new StringBuffer();
		Integer i;
		int a;
		char c;

		sb.append("  ");
		for(a=0;a<8;a++) {
			// peekByte may return null; the hex text then comes from toHexByteOrUnknown, and the
			// text column gets a space.
			sb.append(ChipController.
				toHexByteOrUnknown(i=memory.peekByte(address+a)));
			sb.append(' ');
			if (null != i) {
				// byteValue is signed, so bytes from 0x80 up become chars from 0xFF80 and fall
				// outside ' '..'~', printing as a space just like control bytes.
				c = (char) i.byteValue();
				if (c>=' ' && c<='~') {
					astr.append(c);
				} else {
					astr.append(' ');
				}
			} else {
				astr.append(' ');
			}
		}
		// Together with the space after each byte, this leaves a wider gap between the two halves,
		// matching the wider gap after column 7 in the header.
		sb.append(" ");
		for(a=8;a<16;a++) {
			sb.append(ChipController.
				toHexByteOrUnknown(i=memory.peekByte(address+a)));
			sb.append(' ');
			if (null != i) {
				c = (char) i.byteValue();
				if (c>=' ' && c<='~') {
					astr.append(c);
				} else {
					astr.append(' ');
				}
			} else {
				astr.append(' ');
			}
		}
		sb.append(" |");
		sb.append(astr);
		sb.append('|');
		return sb.toString();
	}

	public final PropertyChangeSupport getPropertyChangeSupport() {
		if (changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);

		return changeSupport;
	}

	/** @return Emulator
     */
	public final Emulator getSimulationModel() {
		return simulationModel;
	}

	/**
	 * Fires a property change event.
	 *
	 * @param propertyName java.lang.String
	 * @param oldValue java.lang.Object
	 * @param newValue java.lang.Object
	 */
	public final void notifyPropertyChanged(String propertyName, Object oldValue, Object newValue) {
		// Per PropertyChangeSupport, no event is fired when the old and new values are equal and
		// non-null.
		getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}

	private void onCopyClicked(ActionEvent event) {
		// Any Throwable thrown while building or copying the text, for example when no simulation
		// model has been set, is discarded, and the click has no visible effect.
		try {
			copyToClipboard ();
		} catch (Throwable e) {
			// ignored
		}
	}

	private void onWriteLogClicked(ActionEvent event) {
		// Failures are discarded here as well; a snapshot that fails midway may leave the opening
		// marker line already printed.
		try {
			dumpSnapshot ();
		} catch (Throwable e) {
			// ignored
		}
	}

	/** Return the Button used to copy the snapshot to the clipboard.
	 */
	private Button getCopyButton() {
		// Each control getter follows this pattern: create and configure on the first call, then
		// return the stored instance. If creation throws, the error is dropped and the field stays
		// null, so the next call tries again.
		if (copyButton==null) {
			try {
				copyButton = new Button();
				copyButton.setName("Button1");
				copyButton.setLabel("Copy to Clipboard");
			} catch (Throwable e) {
				// ignored
			}
		}
		return copyButton;
	}

	/** Return the Checkbox to be used to select to see the
	 * disassembled next instruction.
	 */
	private Checkbox getCodeCheckBox() {
		if (nextInstructionCheckBox==null) {
			try {
				nextInstructionCheckBox = new Checkbox();
				nextInstructionCheckBox.setName("CodeCheckBox");
				nextInstructionCheckBox.setLabel("Show Next Instruction");
				// Starts checked, so a snapshot includes the next instruction by default.
				nextInstructionCheckBox.setState(true);
			} catch (Throwable e) {
				// ignored
			}
		}
		return nextInstructionCheckBox;
	}

	private Panel getContentsPane() {
		if (contentsPane==null) {
			try {
				contentsPane = new Panel();
				contentsPane.setName("ContentsPane");
				contentsPane.setLayout(createGridLayout());
				// getContentsPane now returns the field just set, so these nested calls don't
				// create it again; the order of the adds sets the row order.
				getContentsPane().add(getTextField(), getTextField().getName());
				getContentsPane().add(getPanel4(), getPanel4().getName());
				getContentsPane().add(getPanel1(), getPanel1().getName());
				getContentsPane().add(getPanel2(), getPanel2().getName());
				getContentsPane().add(getPanel3(), getPanel3().getName());
			} catch (Throwable e) {
				// ignored
			}
		}
		return contentsPane;
	}

	/** Return the field holding the end address of the first memory range
	 */
	private NumberField getEnd1Field() {
		if (end1Field==null) {
			try {
				end1Field = new NumberField();
				end1Field.setName("end1");
				// Limited to 16-bit addresses; the default end is 0x9FF, with the text and the
				// parsed value set to the same number, 2559.
				end1Field.setMax(65535);
				end1Field.setText("9ff");
				end1Field.setValue(2559);
				end1Field.setColumns(4);
			} catch (Throwable e) {
				// ignored
			}
		}
		return end1Field;
	}

	/** Return the field holding the end address of the second memory range
	 */
	private NumberField getEnd2Field() {
		if (end2Field==null) {
			try {
				end2Field = new NumberField();
				end2Field.setName("end2");
				end2Field.setMax(65535);
				end2Field.setText("9ff");
				end2Field.setValue(2559);
				end2Field.setColumns(4);
			} catch (Throwable e) {
				// ignored
			}
		}
		return end2Field;
	}

	/** Return the "to" Label used to separate range elements.
	 */
	private Label getLabel1() {
		if (label1==null) {
			try {
				label1 = new Label();
				label1.setName("Label1");
				label1.setText("to");
			} catch (Throwable e) {
				// ignored
			}
		}
		return label1;
	}

	/** Return the "to" Label used to separate range elements
	 */
	private Label getLabel11() {
		if (label11==null) {
			try {
				label11 = new Label();
				label11.setName("Label11");
				label11.setText("to");
			} catch (Throwable e) {
				// ignored
			}
		}
		return label11;
	}

	/** Return the Checkbox to be used to select to see the
	 * content of the Memory within the range set
	 * in the start1Field and end1Field.
	 */
	private Checkbox getMemCheckBox1() {
		if (memCheckBox1==null) {
			try {
				memCheckBox1 = new Checkbox();
				memCheckBox1.setName("MemCheckBox1");
				memCheckBox1.setLabel("Show Memory, from");
			} catch (Throwable e) {
				// ignored
			}
		}
		return memCheckBox1;
	}

	/** Return the Checkbox to be used to select to see the
	 * content of the Memory within the range set
	 * in the start2Field and end2Field.
	 */
	private Checkbox getMemCheckBox2() {
		if (memCheckBox2==null) {
			try {
				memCheckBox2 = new Checkbox();
				memCheckBox2.setName("MemCheckBox2");
				memCheckBox2.setLabel("Show Memory, from");
			} catch (Throwable e) {
				// ignored
			}
		}
		return memCheckBox2;
	}

	private Panel getPanel1() {
		if (panel1==null) {
			try {
				panel1 = new Panel();
				panel1.setName("Panel1");
				// Left alignment lines up the checkbox, start field, 'to' label and end field from
				// the left edge.
				panel1.setLayout(createLeftAligned());
				getPanel1().add(getMemCheckBox1(), getMemCheckBox1().getName());
				getPanel1().add(getStart1Field(), getStart1Field().getName());
				getPanel1().add(getLabel1(), getLabel1().getName());
				getPanel1().add(getEnd1Field(), getEnd1Field().getName());
			} catch (Throwable e) {
				// ignored
			}
		}
		return panel1;
	}

	private Panel getPanel2() {
		if (panel2==null) {
			try {
				panel2 = new Panel();
				panel2.setName("Panel2");
				panel2.setLayout(createLeftAlignedFlowLayout());
				getPanel2().add(
					getMemCheckBox2(),
					getMemCheckBox2().getName());
				getPanel2().add(
					getStart2Field(),
					getStart2Field().getName());
				getPanel2().add(getLabel11(), getLabel11().getName());
				getPanel2().add(getEnd2Field(), getEnd2Field().getName());
			} catch (Throwable e) {
				// ignored
			}
		}
		return panel2;
	}

	private FlowLayout createLeftAlignedFlowLayout() {
		FlowLayout flowLayout = null;
		try {
			flowLayout = new FlowLayout();
			flowLayout.setAlignment(0);
		} catch (Throwable e) {
			// ignored
		}
		return flowLayout;
	}

	private Panel getPanel3() {
		if (panel3==null) {
			try {
				panel3 = new Panel();
				panel3.setName("Panel3");
				// Centred flow layout for the two action buttons; the copy button is added first,
				// so it sits on the left.
				panel3.setLayout(new FlowLayout());
				panel3.add(getCopyButton());
				getPanel3().add(getWriteLogButton(), getWriteLogButton().getName());
			} catch (Throwable e) {
				// ignored
			}
		}
		return panel3;
	}

	private Panel getPanel4() {
		if (panel4==null) {
			try {
				panel4 = new Panel();
				panel4.setName("Panel4");
				panel4.setLayout(new FlowLayout());
				getPanel4().add(getTimeCheckBox(), getTimeCheckBox().getName());
				panel4.add(getRegCheckBox());
				panel4.add(getCodeCheckBox());
			} catch (Throwable e) {
				// ignored
			}
		}
		return panel4;
	}

	private TextField getTextField() {
		if (textField==null) {
			try {
				textField = new TextField();
				textField.setName("TextField");
				// This text becomes the first line of every snapshot.
				textField.setText("Snapshot Message");
			} catch (Throwable e) {
				// ignored
			}
		}
		return textField;
	}

	/** Return the Checkbox to be used to select to see the
	 * elapsed time.
	 */
	private Checkbox getTimeCheckBox() {
		if (timeCheckBox==null) {
			try {
				timeCheckBox = new Checkbox();
				timeCheckBox.setName("TimeCheckBox");
				timeCheckBox.setLabel("Show Time");
			} catch (Throwable e) {
				// ignored
			}
		}
		return timeCheckBox;
	}

	/** Return the Checkbox used to display the
	 *  registers content.
	 */
	private Checkbox getRegCheckBox() {
		if (regCheckBox==null) {
			try {
				regCheckBox = new Checkbox();
				regCheckBox.setName("RegCheckBox");
				regCheckBox.setLabel("Show Registers");
				regCheckBox.setState(true);
			} catch (Throwable e) {
				// ignored
			}
		}
		return regCheckBox;
	}

	/** Return the field holding the start address of the first
	 *  memory range.
	 */
	private NumberField getStart1Field() {
		if (start1Field==null) {
			try {
				start1Field = new NumberField();
				start1Field.setName("start1");
				start1Field.setMax(65535);
				start1Field.setText("800");
				// The default start is 0x800 in both text and value; a start above the end yields
				// only the header line.
				start1Field.setValue(2048);
				start1Field.setColumns(4);
			} catch (Throwable e) {
				// ignored
			}
		}
		return start1Field;
	}

	/** Return the field holding the start address of the second
	 *  memory range.
	 */
	private NumberField getStart2Field() {
		if (start2Field==null) {
			try {
				start2Field = new NumberField();
				start2Field.setName("start2");
				start2Field.setMax(65535);
				start2Field.setText("800");
				start2Field.setValue(2048);
				start2Field.setColumns(4);
			} catch (Throwable e) {
				// ignored
			}
		}
		return start2Field;
	}

	/** build snapshot text to return as String.
	 */
	private String buildSnapshotText() {
		String cr = System.getProperties().getProperty("line.separator");

		// cr ends single lines, while nl, made of two of them, ends a section with a blank line.
		String nl = new StringBuffer(String.valueOf(cr)).append(cr).toString();

		StringBuffer snapshot = new StringBuffer();

		// %0. Output Label if one is defined

		snapshot.append(getTextField().getText());
		// The label is always written, even when empty, and is always followed by a line ending.
		snapshot.append(cr);

		// %1. Output TimeStamp if selected by TimeCheckBox

			if (getTimeCheckBox().getState()) {
				long time =
					getSimulationModel().
					getTimer().
					getCycles();

				snapshot.append("Time=");
				
				// Cycles are multiplied by 0.125 to give microseconds; from 8000 cycles on,
				// milliseconds rounded to 0.1 us are used. For example, 5000 cycles prints
				// 625.0us, and 12345 cycles gives round(15431.25) = 15431, printed as 1.5431ms.
				if (time >= 8000L) {
					snapshot.append(Double.toString(Math.round(time * 1.25) / 10000.0) + "ms");
				} else {
					snapshot.append(Double.toString(time * 0.125) + "us");
				}
	
				snapshot.append(nl);
			} else {
				// Without the time line only one separator is added, so the label is followed by a
				// blank line in both cases.
				snapshot.append(cr);
			}


		// %2. Output Registers if selected by regCheckBox

		if (getRegCheckBox().getState()) {
			snapshot.append ("A=");
			snapshot.append (ChipController.toHexByte (cpu.getRegA ()));
			snapshot.append (" B=");
			snapshot.append (ChipController.toHexByte (cpu.getRegB ()));
			snapshot.append (" (D=");
			// D is shown from getAB as a 16-bit value next to the separate A and B bytes.
			snapshot.append (ChipController.toHex4 (cpu.getAB ()));
			snapshot.append (") X=");
			snapshot.append (ChipController.toHex4 (cpu.getRegX ()));
			snapshot.append (" Y=");
			snapshot.append (ChipController.toHex4 (cpu.getRegY ()));
			snapshot.append (" PC=");
			snapshot.append (ChipController.toHex4 (cpu.getPC ()));
			snapshot.append (" SP=");
			snapshot.append (ChipController.toHex4 (cpu.getSP ()));

			snapshot.append (" FLAGS=");
			// Flags print in the fixed order S X H I N Z V C, with a dash for each clear flag,
			// e.g. 'S--I-Z--'.
			snapshot.append (cpu.isFlagS() ? "S" : "-");
			snapshot.append (cpu.isFlagX() ? "X" : "-");
			snapshot.append (cpu.isFlagH() ? "H" : "-");
			snapshot.append (cpu.isFlagI() ? "I" : "-");
			snapshot.append (cpu.isFlagN() ? "N" : "-");
			snapshot.append (cpu.isFlagZ() ? "Z" : "-");
			snapshot.append (cpu.isFlagV() ? "V" : "-");
			snapshot.append (cpu.isFlagC() ? "C" : "-");

			snapshot.append (nl);
		}

		// %3. Output One line Assembler Instruction if selected
		//     by nextInstructionCheckBox

		if (getCodeCheckBox().getState()) {
			// A new CodeListing is made for each snapshot and pointed at memory and the current PC
			// before its text is taken.
			CodeListing codeListing = new CodeListing();
			codeListing.setMemory(memory);

			codeListing.setAddress(cpu.getPC());
			snapshot.append (codeListing.getText());
			snapshot.append (nl);
		}

		// %4. Output Memory ranges specified

		if (getMemCheckBox1().getState()
			&& getStart1Field().isParsed()
			&& getEnd1Field().isParsed()) {
				
			// start rounds down to its 16-byte row, and end rounds up to the last byte of its row:
			// 0x805 to 0x812 becomes 0x800 to 0x81F, printed as rows 0x800 and 0x810.
			int start = getStart1Field().getValue() & 0xFFF0;

			int end = (getEnd1Field().getValue() & 0xFFF0) + 15;


			snapshot.append("Addr  0  1  2  3  4  5  6  7   8  9  A  B  C  D  E  F   '0123456789ABCDEF'");

			snapshot.append(cr);

			// With the defaults 0x800 to 0x9FF, this loop prints 32 rows.
			while (start < end) {
				snapshot.append(formatMemoryRow(start));

				snapshot.append(cr);

				start += 16;
			}

			snapshot.append(cr);
		}

		if (getMemCheckBox2().getState()
			&& getStart2Field().isParsed()
			&& getEnd2Field().isParsed()) {
				
			// Same rounding and row loop as the first range, applied to the second range's fields;
			// the two ranges may overlap and are printed independently.
			int start = getStart2Field().getValue() & 0xFFF0;

			int end = (getEnd2Field().getValue() & 0xFFF0) + 15;


			snapshot.append("Addr  0  1  2  3  4  5  6  7   8  9  A  B  C  D  E  F   '0123456789ABCDEF'");

			snapshot.append(cr);

			while (start < end) {
				snapshot.append(formatMemoryRow(start));

				snapshot.append(cr);

				start += 16;
			}

			snapshot.append(cr);
		}

		return snapshot.toString();
	}

	/** Return the Button to be used to select to write snapshot in Log.
	 */
	private Button getWriteLogButton() {
		if (writeLogButton==null) {
			try {
				writeLogButton = new Button();
				writeLogButton.setName("Button2");
				writeLogButton.setLabel("Write to Log");
			} catch (Throwable e) {
				// ignored
			}
		}
		return writeLogButton;
	}

	public final void setSimulationModel(Emulator newValue) {
		Emulator oldValue = simulationModel;
		simulationModel = newValue;
		notifyPropertyChanged("simulationModel", oldValue, newValue);

		// cpu and memory are cached here and read on every snapshot. newValue must not be null,
		// since the property event has already been fired when these calls run.
		cpu = newValue.getRegisters();

		memory = newValue.getMemory();
	}

	public final void windowClosing(WindowEvent event) {
		if (event.getSource() == this) {
			closeWindow(event);
		}
	}

	/**
	 * The remaining window callbacks are required by WindowListener and do nothing.
	 */
	public final void windowActivated(WindowEvent event) {
	}

	public final void windowClosed(WindowEvent event) {
	}

	public final void windowDeactivated(WindowEvent event) {
	}

	public final void windowDeiconified(WindowEvent event) {
	}

	public final void windowIconified(WindowEvent event) {
	}

	public final void windowOpened(WindowEvent event) {
	}

	public final void actionPerformed(ActionEvent event) {
		// Two separate checks; a source that matches neither button is ignored.
		if (event.getSource() == getWriteLogButton()) {
			onWriteLogClicked(event);
		}
		if (event.getSource() == getCopyButton()) {
			onCopyClicked(event);
		}
	}
}
