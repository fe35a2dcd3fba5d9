/*
 * Shows and edits the CPU register state held in a Registers object, as an AWT panel of labelled
 * number fields and flag checkboxes. Each child component is built lazily by its private getter
 * and placed in a grid by initComponents, which the constructor runs once. refreshView copies
 * values from the Registers object into the fields, and updateRegisters copies them back; within
 * this class the write-back runs only when the PC field fires an action event. Edits to A or B
 * recompute the read-only D label as A*256+B in hex. When a write-back changes the program
 * counter, a MemoryEvent goes to the listeners added through addListener.
 */
import java.awt.Checkbox;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

/**
 * The RegisterView class graphically displays the state of the CPU
 * registers.
 */
public class RegisterView extends Panel
	implements ActionListener, TextListener
{
	/**
	 * Reference to the registers that we are viewing.
	 */
	public Registers registers = null;

	/**
	 * Each component field stays null until its private getter first runs. The getter then
	 * creates, names and stores it, so later calls return the same object, which the event
	 * handlers rely on when they compare event sources by identity.
	 */
	public Label aLabel = null;
	public Label bLabel = null;
	public Label dLabel = null;
	public Label ixLabel = null;
	public Label iyLabel = null;
	public Label pcLabel = null;
	public Label spLabel = null;
	/**
	 * The eight-bit registers A and B get a maximum of 255 and two digits in their getters, while
	 * PC, SP, X and Y get 65535 and four digits.
	 */
	public NumberField regA = null;
	public NumberField regB = null;
	/**
	 * D has no editable field: this label only shows the value derived from A and B by
	 * updateRegDisplay, and it starts as "(0000)".
	 */
	public Label regDLabel = null;
	public NumberField regPC = null;
	public NumberField regSP = null;
	public NumberField regX = null;
	public NumberField regY = null;
	public Checkbox flagC = null;
	public Checkbox flagH = null;
	public Checkbox flagI = null;
	public Checkbox flagN = null;
	public Checkbox flagS = null;
	public Checkbox flagV = null;
	public Checkbox flagX = null;
	public Checkbox flagZ = null;
	/**
	 * Both labels carry empty text and only take up grid columns 2 and 3, between the register
	 * values and the flag column.
	 */
	public Label spacerLabel = null;
	public Label blankLabel = null;
	
	/**
	 * List of listeners.
	 */
	public transient Vector listeners = null;

/**
 * Bold, centred heading placed across columns 0 to 3 of row 0.
 */
public Label titleLabel = null;

/**
 * RegisterView constructor comment.
 */
public RegisterView()
{
	super();
	// Builds and places every child component and then attaches the text and action listeners, so
	// the view is fully wired once construction returns.
	initComponents();
}
/**
 * addListener method comment.
 */
public final void addListener( MemoryListener l )
{
	// The list is created on first registration, so a view with no listeners keeps it null and
	// fireChange returns at once.
	if ( listeners == null )
	{
		listeners = new Vector();
	}
	// Duplicates are not filtered: a listener added twice is called twice for each event.
	listeners.addElement( l );
}
/**
 * fireChange method comment.
 */
public final void fireChange( MemoryEvent e )
{
	if ( listeners == null )
	{
		return;
	}	
	int thisSize;
	int i;
	MemoryListener thisListener = null;
	
	// The size is read once before the loop, so a listener appended while an event is being
	// delivered is not called for that event.
	for ( i = 0, thisSize = listeners.size(); i < thisSize; i++ )
	{
		thisListener = (MemoryListener)listeners.elementAt( i );
		// Null entries are skipped rather than dereferenced.
		if ( thisListener != null )
		{
			thisListener.onMemoryEvent( e );
		}
	}
}
/**
 * Return the ALabel property value.
 *
 * @return Label
 */
private final Label getALabel()
{
	// Created on first call only; the setName value differs from the shown text. If construction
	// throws, the error is discarded and the field, possibly still null, is returned, and a later
	// call retries only while it is null. The other getters follow the same pattern.
	if (aLabel == null)
	{
		try
		{
			aLabel = new Label();
			aLabel.setName("Label1");
			aLabel.setText("A");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return aLabel;
}
/**
 * Return the BLabel property value.
 *
 * @return Label
 */
private final Label getBLabel()
{
	if (bLabel == null)
	{
		try
		{
			bLabel = new Label();
			bLabel.setName("Label2");
			bLabel.setText("B");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return bLabel;
}
/**
 * Return the BlankLabel property value.
 *
 * @return Label
 */
private final Label getBlankLabel()
{
	if (blankLabel == null)
	{
		try
		{
			blankLabel = new Label();
			blankLabel.setName("Label8");
			// Empty text: the label only holds grid column 3 in row 1.
			blankLabel.setText("");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return blankLabel;
}
/**
 * Return the DLabel property value.
 *
 * @return Label
 */
private final Label getDLabel()
{
	if (dLabel == null)
	{
		try
		{
			dLabel = new Label();
			dLabel.setName("Label3");
			dLabel.setText("D");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return dLabel;
}
/**
 * Return the FlagC property value.
 *
 * @return Checkbox
 */
private final Checkbox getFlagC()
{
	// A new Checkbox starts unchecked and shows the real flag only after refreshView copies it
	// from the Registers object.
	if (flagC == null)
	{
		try
		{
			flagC = new Checkbox();
			flagC.setName("FlagC");
			flagC.setLabel("C");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return flagC;
}
/**
 * Return the FlagH property value.
 *
 * @return Checkbox
 */
private final Checkbox getFlagH()
{
	if (flagH == null)
	{
		try
		{
			flagH = new Checkbox();
			flagH.setName("FlagH");
			flagH.setLabel("H");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return flagH;
}
/**
 * Return the FlagI property value.
 *
 * @return Checkbox
 */
private final Checkbox getFlagI()
{
	if (flagI == null)
	{
		try
		{
			flagI = new Checkbox();
			flagI.setName("FlagI");
			flagI.setLabel("I");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return flagI;
}
/**
 * Return the FlagN property value.
 *
 * @return Checkbox
 */
private final Checkbox getFlagN()
{
	if (flagN == null)
	{
		try
		{
			flagN = new Checkbox();
			flagN.setName("FlagN");
			flagN.setLabel("N");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return flagN;
}
/**
 * Return the FlagS property value.
 *
 * @return Checkbox
 */
private final Checkbox getFlagS()
{
	if (flagS == null)
	{
		try
		{
			flagS = new Checkbox();
			flagS.setName("FlagS");
			flagS.setLabel("S");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return flagS;
}
/**
 * Return the FlagV property value.
 *
 * @return Checkbox
 */
private final Checkbox getFlagV()
{
	if (flagV == null)
	{
		try
		{
			flagV = new Checkbox();
			flagV.setName("FlagV");
			flagV.setLabel("V");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return flagV;
}
/**
 * Return the FlagX property value.
 *
 * @return Checkbox
 */
private final Checkbox getFlagX()
{
	if (flagX == null)
	{
		try
		{
			flagX = new Checkbox();
			flagX.setName("FlagX");
			flagX.setLabel("X");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return flagX;
}
/**
 * Return the FlagZ property value.
 *
 * @return Checkbox
 */
private final Checkbox getFlagZ()
{
	if (flagZ == null)
	{
		try
		{
			flagZ = new Checkbox();
			flagZ.setName("FlagZ");
			flagZ.setLabel("Z");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return flagZ;
}
/**
 * Return the IxLabel property value.
 *
 * @return Label
 */
private final Label getIxLabel()
{
	if (ixLabel == null)
	{
		try
		{
			ixLabel = new Label();
			ixLabel.setName("Label4");
			ixLabel.setText("IX");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return ixLabel;
}
/**
 * Return the IyLabel property value.
 *
 * @return Label
 */
private final Label getIyLabel()
{
	if (iyLabel == null)
	{
		try
		{
			iyLabel = new Label();
			iyLabel.setName("Label5");
			iyLabel.setText("IY");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return iyLabel;
}
/**
 * Return the PcLabel property value.
 *
 * @return Label
 */
private final Label getPcLabel()
{
	if (pcLabel == null)
	{
		try
		{
			pcLabel = new Label();
			pcLabel.setName("Label6");
			pcLabel.setText("PC");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return pcLabel;
}
/**
 * Return the Registers property value.
 *
 * @return Registers
 */
public final Registers getRegisters()
{
	// Null until setRegisters is called; refreshView and updateRegisters dereference it without a
	// check.
	return registers;
}
/**
 * Return the RegA property value.
 *
 * @return NumberField
 */
private final NumberField getRegA()
{
	if (regA == null)
	{
		try
		{
			regA = new NumberField();
			regA.setName("RegA");
			// 255 is the largest eight-bit value, and two digits and two columns fit it; the
			// initial text "00" agrees with that width.
			regA.setMax(255);
			regA.setText("00");
			regA.setDigits(2);
			regA.setColumns(2);
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return regA;
}
/**
 * Return the RegB property value.
 *
 * @return NumberField
 */
private final NumberField getRegB()
{
	if (regB == null)
	{
		try
		{
			regB = new NumberField();
			regB.setName("RegB");
			regB.setMax(255);
			regB.setText("00");
			regB.setDigits(2);
			regB.setColumns(2);
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return regB;
}
/**
 * Return the RegD property value.
 *
 * @return Label
 */
private final Label getRegDLabel()
{
	if (regDLabel == null)
	{
		try
		{
			regDLabel = new Label();
			regDLabel.setName("RegD");
			// The initial text uses the same parenthesised four-digit form that updateRegDisplay
			// produces, so it reads as D = 0 before any edit.
			regDLabel.setText("(0000)");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return regDLabel;
}
/**
 * Return the RegPC property value.
 *
 * @return NumberField
 */
private final NumberField getRegPC()
{
	if (regPC == null)
	{
		try
		{
			regPC = new NumberField();
			regPC.setName("RegPC");
			// 65535 is the largest 16-bit value, matching the four digits and columns set below;
			// SP, X and Y use the same limits.
			regPC.setMax(65535);
			regPC.setText("0000");
			regPC.setDigits(4);
			regPC.setColumns(4);
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return regPC;
}
/**
 * Return the RegSP property value.
 *
 * @return NumberField
 */
private final NumberField getRegSP()
{
	if (regSP == null)
	{
		try
		{
			regSP = new NumberField();
			regSP.setName("RegSP");
			regSP.setMax(65535);
			regSP.setText("0000");
			regSP.setDigits(4);
			regSP.setColumns(4);
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return regSP;
}
/**
 * Return the RegX property value.
 *
 * @return NumberField
 */
private final NumberField getRegX()
{
	if (regX == null)
	{
		try
		{
			regX = new NumberField();
			regX.setName("RegX");
			regX.setMax(65535);
			regX.setText("0000");
			regX.setDigits(4);
			regX.setColumns(4);
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return regX;
}
/**
 * Return the RegY property value.
 *
 * @return NumberField
 */
private final NumberField getRegY()
{
	if (regY == null)
	{
		try
		{
			regY = new NumberField();
			regY.setName("RegY");
			regY.setMax(65535);
			regY.setText("0000");
			regY.setDigits(4);
			regY.setColumns(4);
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return regY;
}
/**
 * Return the SpacerLabel property value.
 *
 * @return Label
 */
private final Label getSpacerLabel()
{
	if (spacerLabel == null)
	{
		try
		{
			spacerLabel = new Label();
			spacerLabel.setName("Label");
			// Empty text: the label only holds grid column 2 in row 1.
			spacerLabel.setText("");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return spacerLabel;
}
/**
 * Return the SpLabel property value.
 *
 * @return Label
 */
private final Label getSpLabel()
{
	if (spLabel == null)
	{
		try
		{
			spLabel = new Label();
			spLabel.setName("Label7");
			spLabel.setText("SP");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return spLabel;
}
/**
 * Return the TitleLabel property value.
 *
 * @return Label
 */
private final Label getTitleLabel()
{
	if (titleLabel == null)
	{
		try
		{
			titleLabel = new Label();
			titleLabel.setName("Label9");
			titleLabel.setAlignment(Label.CENTER);
			// Style 1 is Font.BOLD, so the heading is a bold 12-point dialog font.
			titleLabel.setFont(new Font("dialog", 1, 12));
			titleLabel.setText("CPU Registers");
		}
		catch (Throwable ivjExc)
		{
		}
	}
	return titleLabel;
}
/**
 * Lays out the register fields, labels and flag checkboxes.
 */
private final void initComponents() {
	java.awt.GridBagConstraints constraintsALabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsRegA = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsBLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsRegB = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsDLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsRegDLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsIxLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsRegX = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsIyLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsRegY = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsPcLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsRegPC = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsSpLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsRegSP = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsFlagS = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsFlagX = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsFlagH = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsFlagI = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsFlagN = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsFlagZ = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsFlagV = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsFlagC = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsBlankLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsSpacerLabel = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsTitleLabel = new java.awt.GridBagConstraints();

	setName("RegisterView");
	setLayout(new java.awt.GridBagLayout());
	setBackground(java.awt.SystemColor.control);
	// GridBagLayout computes preferred sizes from the children, so a containing layout manager may
	// replace this fixed size.
	setSize(276, 236);

	// Rows 1 to 7 pair a register name in column 0 with its value in column 1, anchored east so
	// the values line up on the right edge of the column.
	constraintsALabel.gridx = 0; constraintsALabel.gridy = 1;
	constraintsALabel.gridwidth = 1; constraintsALabel.gridheight = 1;
	constraintsALabel.anchor = GridBagConstraints.CENTER;
	constraintsALabel.weightx = 0.0;
	constraintsALabel.weighty = 0.0;
	add(getALabel(), constraintsALabel);

	constraintsRegA.gridx = 1; constraintsRegA.gridy = 1;
	constraintsRegA.gridwidth = 1; constraintsRegA.gridheight = 1;
	constraintsRegA.anchor = GridBagConstraints.EAST;
	constraintsRegA.weightx = 0.0;
	constraintsRegA.weighty = 0.0;
	add(getRegA(), constraintsRegA);

	constraintsBLabel.gridx = 0; constraintsBLabel.gridy = 2;
	constraintsBLabel.gridwidth = 1; constraintsBLabel.gridheight = 1;
	constraintsBLabel.anchor = GridBagConstraints.CENTER;
	constraintsBLabel.weightx = 0.0;
	constraintsBLabel.weighty = 0.0;
	add(getBLabel(), constraintsBLabel);

	constraintsRegB.gridx = 1; constraintsRegB.gridy = 2;
	constraintsRegB.gridwidth = 1; constraintsRegB.gridheight = 1;
	constraintsRegB.anchor = GridBagConstraints.EAST;
	constraintsRegB.weightx = 0.0;
	constraintsRegB.weighty = 0.0;
	add(getRegB(), constraintsRegB);

	constraintsDLabel.gridx = 0; constraintsDLabel.gridy = 3;
	constraintsDLabel.gridwidth = 1; constraintsDLabel.gridheight = 1;
	constraintsDLabel.anchor = GridBagConstraints.CENTER;
	constraintsDLabel.weightx = 0.0;
	constraintsDLabel.weighty = 0.0;
	add(getDLabel(), constraintsDLabel);

	constraintsRegDLabel.gridx = 1; constraintsRegDLabel.gridy = 3;
	constraintsRegDLabel.gridwidth = 1; constraintsRegDLabel.gridheight = 1;
	constraintsRegDLabel.anchor = GridBagConstraints.EAST;
	constraintsRegDLabel.weightx = 0.0;
	constraintsRegDLabel.weighty = 0.0;
	add(getRegDLabel(), constraintsRegDLabel);

	constraintsIxLabel.gridx = 0; constraintsIxLabel.gridy = 4;
	constraintsIxLabel.gridwidth = 1; constraintsIxLabel.gridheight = 1;
	constraintsIxLabel.anchor = GridBagConstraints.CENTER;
	constraintsIxLabel.weightx = 0.0;
	constraintsIxLabel.weighty = 0.0;
	add(getIxLabel(), constraintsIxLabel);

	constraintsRegX.gridx = 1; constraintsRegX.gridy = 4;
	constraintsRegX.gridwidth = 1; constraintsRegX.gridheight = 1;
	constraintsRegX.anchor = GridBagConstraints.EAST;
	constraintsRegX.weightx = 0.0;
	constraintsRegX.weighty = 0.0;
	add(getRegX(), constraintsRegX);

	constraintsIyLabel.gridx = 0; constraintsIyLabel.gridy = 5;
	constraintsIyLabel.gridwidth = 1; constraintsIyLabel.gridheight = 1;
	constraintsIyLabel.anchor = GridBagConstraints.CENTER;
	constraintsIyLabel.weightx = 0.0;
	constraintsIyLabel.weighty = 0.0;
	add(getIyLabel(), constraintsIyLabel);

	constraintsRegY.gridx = 1; constraintsRegY.gridy = 5;
	constraintsRegY.gridwidth = 1; constraintsRegY.gridheight = 1;
	constraintsRegY.anchor = GridBagConstraints.EAST;
	constraintsRegY.weightx = 0.0;
	constraintsRegY.weighty = 0.0;
	add(getRegY(), constraintsRegY);

	constraintsPcLabel.gridx = 0; constraintsPcLabel.gridy = 6;
	constraintsPcLabel.gridwidth = 1; constraintsPcLabel.gridheight = 1;
	constraintsPcLabel.anchor = GridBagConstraints.CENTER;
	constraintsPcLabel.weightx = 0.0;
	constraintsPcLabel.weighty = 0.0;
	add(getPcLabel(), constraintsPcLabel);

	constraintsRegPC.gridx = 1; constraintsRegPC.gridy = 6;
	constraintsRegPC.gridwidth = 1; constraintsRegPC.gridheight = 1;
	constraintsRegPC.anchor = GridBagConstraints.EAST;
	constraintsRegPC.weightx = 0.0;
	constraintsRegPC.weighty = 0.0;
	add(getRegPC(), constraintsRegPC);

	constraintsSpLabel.gridx = 0; constraintsSpLabel.gridy = 7;
	constraintsSpLabel.gridwidth = 1; constraintsSpLabel.gridheight = 1;
	constraintsSpLabel.anchor = GridBagConstraints.CENTER;
	constraintsSpLabel.weightx = 0.0;
	constraintsSpLabel.weighty = 0.0;
	add(getSpLabel(), constraintsSpLabel);

	constraintsRegSP.gridx = 1; constraintsRegSP.gridy = 7;
	constraintsRegSP.gridwidth = 1; constraintsRegSP.gridheight = 1;
	constraintsRegSP.anchor = GridBagConstraints.EAST;
	constraintsRegSP.weightx = 0.0;
	constraintsRegSP.weighty = 0.0;
	add(getRegSP(), constraintsRegSP);

	// S is the only flag spanning two columns with horizontal fill; the other flags take one cell
	// each in column 4, down to C in row 8.
	constraintsFlagS.gridx = 4; constraintsFlagS.gridy = 1;
	constraintsFlagS.gridwidth = 2; constraintsFlagS.gridheight = 1;
	constraintsFlagS.fill = GridBagConstraints.HORIZONTAL;
	constraintsFlagS.anchor = GridBagConstraints.WEST;
	constraintsFlagS.weightx = 0.0;
	constraintsFlagS.weighty = 0.0;
	add(getFlagS(), constraintsFlagS);

	constraintsFlagX.gridx = 4; constraintsFlagX.gridy = 2;
	constraintsFlagX.gridwidth = 1; constraintsFlagX.gridheight = 1;
	constraintsFlagX.anchor = GridBagConstraints.WEST;
	constraintsFlagX.weightx = 0.0;
	constraintsFlagX.weighty = 0.0;
	add(getFlagX(), constraintsFlagX);

	constraintsFlagH.gridx = 4; constraintsFlagH.gridy = 3;
	constraintsFlagH.gridwidth = 1; constraintsFlagH.gridheight = 1;
	constraintsFlagH.anchor = GridBagConstraints.WEST;
	constraintsFlagH.weightx = 0.0;
	constraintsFlagH.weighty = 0.0;
	add(getFlagH(), constraintsFlagH);

	constraintsFlagI.gridx = 4; constraintsFlagI.gridy = 4;
	constraintsFlagI.gridwidth = 1; constraintsFlagI.gridheight = 1;
	constraintsFlagI.anchor = GridBagConstraints.WEST;
	constraintsFlagI.weightx = 0.0;
	constraintsFlagI.weighty = 0.0;
	add(getFlagI(), constraintsFlagI);

	constraintsFlagN.gridx = 4; constraintsFlagN.gridy = 5;
	constraintsFlagN.gridwidth = 1; constraintsFlagN.gridheight = 1;
	constraintsFlagN.anchor = GridBagConstraints.WEST;
	constraintsFlagN.weightx = 0.0;
	constraintsFlagN.weighty = 0.0;
	add(getFlagN(), constraintsFlagN);

	constraintsFlagZ.gridx = 4; constraintsFlagZ.gridy = 6;
	constraintsFlagZ.gridwidth = 1; constraintsFlagZ.gridheight = 1;
	constraintsFlagZ.anchor = GridBagConstraints.WEST;
	constraintsFlagZ.weightx = 0.0;
	constraintsFlagZ.weighty = 0.0;
	add(getFlagZ(), constraintsFlagZ);

	constraintsFlagV.gridx = 4; constraintsFlagV.gridy = 7;
	constraintsFlagV.gridwidth = 1; constraintsFlagV.gridheight = 1;
	constraintsFlagV.anchor = GridBagConstraints.WEST;
	constraintsFlagV.weightx = 0.0;
	constraintsFlagV.weighty = 0.0;
	add(getFlagV(), constraintsFlagV);

	constraintsFlagC.gridx = 4; constraintsFlagC.gridy = 8;
	constraintsFlagC.gridwidth = 1; constraintsFlagC.gridheight = 1;
	constraintsFlagC.anchor = GridBagConstraints.WEST;
	constraintsFlagC.weightx = 0.0;
	constraintsFlagC.weighty = 0.0;
	add(getFlagC(), constraintsFlagC);

	// The blank and spacer labels sit only in row 1, yet they still set the widths of columns 3
	// and 2 for every row.
	constraintsBlankLabel.gridx = 3; constraintsBlankLabel.gridy = 1;
	constraintsBlankLabel.gridwidth = 1; constraintsBlankLabel.gridheight = 1;
	constraintsBlankLabel.anchor = GridBagConstraints.CENTER;
	constraintsBlankLabel.weightx = 0.0;
	constraintsBlankLabel.weighty = 0.0;
	add(getBlankLabel(), constraintsBlankLabel);

	constraintsSpacerLabel.gridx = 2; constraintsSpacerLabel.gridy = 1;
	constraintsSpacerLabel.gridwidth = 1; constraintsSpacerLabel.gridheight = 1;
	constraintsSpacerLabel.anchor = GridBagConstraints.CENTER;
	constraintsSpacerLabel.weightx = 0.0;
	constraintsSpacerLabel.weighty = 0.0;
	add(getSpacerLabel(), constraintsSpacerLabel);

	// A width of 4 covers columns 0 to 3, so the title does not reach the flag column.
	constraintsTitleLabel.gridx = 0; constraintsTitleLabel.gridy = 0;
	constraintsTitleLabel.gridwidth = 4; constraintsTitleLabel.gridheight = 1;
	constraintsTitleLabel.fill = GridBagConstraints.HORIZONTAL;
	constraintsTitleLabel.anchor = GridBagConstraints.CENTER;
	constraintsTitleLabel.weightx = 0.0;
	constraintsTitleLabel.weighty = 0.0;
	add(getTitleLabel(), constraintsTitleLabel);

	// Listeners are attached after all components exist, because addListeners calls the getters
	// and registers this view on the same instances that were added to the panel.
	addListeners();
}
/**
 * Registers this view as listener on its input fields.
 */
private final void addListeners() {
	
	/**
	 * Listeners to the textfields that update the contents of
	 * the D register label.
	 */
	getRegB().addTextListener(this);
	// Both A and B are watched because the D label depends on both; X, Y, SP and the flags have no
	// listener, so their edits reach the Registers object only on a later write-back.
	getRegA().addTextListener(this);

	/**
	 * Handles PC "commit" events.
	 */
	getRegPC().addActionListener(this);
	return;
}
/**
 * Handles a committed PC value.
 */
final private void onPCCommitted(ActionEvent event)
{
	try
	{
		// A PC commit writes every field back, not only PC, and any error during the write-back is
		// discarded.
		updateRegisters();	
	}
	catch ( Throwable e )
	{
	}
}
/**
 * Handles changes to register A.
 */
final private void onRegAChanged(TextEvent event)
{
	try
	{
		// A and B share one update, since either change alters D.
		updateRegDisplay( event );
	}
	catch ( Throwable e )
	{
	}
}
/**
 * Handles changes to register B.
 */
final private void onRegBChanged(TextEvent event)
{
	try
	{
		updateRegDisplay( event );
	}
	catch ( Throwable e )
	{
	}
}
/**
 * Sets a reference to the registers that we are viewing.
 * @param newRegisters Registers
 */
public final void setRegisters(Registers newRegisters)
{
	// The view keeps this reference and immediately copies its values in; refreshView dereferences
	// it, so it must be non-null.
	registers = newRegisters;
	refreshView();
}
/**
 * TextListener
 */
public final void textValueChanged( TextEvent event )
{
	// Identity comparison works because each getter returns its stored instance. The two checks
	// are separate ifs, but at most one can match, since A and B are distinct fields.
	if ( event.getSource() == getRegB() )
	{
		onRegBChanged( event );
	}
		
	if ( event.getSource() == getRegA() )
	{
		onRegAChanged( event );
	}	
}
/**
 * Shows the combined D register (A * 256 + B) as four hex digits.
 */
private final void updateRegDisplay( TextEvent event )
{
	// Example: A = 0x12 (18) and B = 0x34 (52) give 18*256 + 52 = 4660, which Integer.toString(d,
	// 16) renders as "1234".
	int d = (getRegA().getValue() * 256) + getRegB().getValue();
	String resultString = Integer.toString( d, 16 );
	String prepString = "";
	// Left-pads with zeros up to four characters. For d = 15 the text is "f", so the loop runs 3
	// times and produces "000f". If the text is already four or more characters long, the loop
	// does not run.
	for( int i = 4 - resultString.length(); i > 0; i-- )
	{
		prepString += "0";
	}
	// The result is wrapped in parentheses, matching the initial "(0000)".
	getRegDLabel().setText( "(" + prepString + resultString + ")" );
}
/**
 * ActionListener
 */
public final void actionPerformed(ActionEvent e)
{
	// Only the PC field is registered for action events here, but the check keeps other sources
	// from triggering a write-back.
	if (e.getSource() == getRegPC())
	{
		onPCCommitted( e );
	}
}

/**
 * Copies the register values into the view.
 */
public final void refreshView()
{
	// Values flow from the Registers object into the fields; this is the reverse of
	// updateRegisters, and nothing here writes back.
	getRegA().setValue( getRegisters().getRegA() );
		
	getRegB().setValue( getRegisters().getRegB() );
	getRegX().setValue( getRegisters().getRegX() );
	getRegY().setValue( getRegisters().getRegY() );
	
	getRegPC().setValue( getRegisters().getPC() );
	getRegSP().setValue( getRegisters().getSP() );
	
	// Each checkbox takes the matching boolean flag directly, with no bit packing; getFlags in
	// Registers packs the same flags into a byte when needed.
	getFlagS().setState( getRegisters().isFlagS() );
	getFlagX().setState( getRegisters().isFlagX() );
	getFlagH().setState( getRegisters().isFlagH() );
	getFlagI().setState( getRegisters().isFlagI() );
	getFlagN().setState( getRegisters().isFlagN() );
	getFlagZ().setState( getRegisters().isFlagZ() );
	getFlagV().setState( getRegisters().isFlagV() );
	getFlagC().setState( getRegisters().isFlagC() );
}
/**
 * Copies the values from the view into the registers.
 */
public final void updateRegisters()
{
	// Registers.setRegA and setRegB keep only the low eight bits, so for example 0x1FF is stored
	// as 0xFF. X, Y, PC and SP are stored as given.
	getRegisters().setRegA( getRegA().getValue() );
	
	getRegisters().setRegB( getRegB().getValue() );
	getRegisters().setRegX( getRegX().getValue() );
	getRegisters().setRegY( getRegY().getValue() );
	
	// The comparison must come before setPC: once the new value is stored, the two would always be
	// equal and the event would never fire.
	if ( getRegisters().getPC() != getRegPC().getValue() )
	{
		// reset the program counter and notify memory listeners
		getRegisters().setPC( getRegPC().getValue() );
		// The event names this view as its source, and it is sent only when the PC value actually
		// changed.
		fireChange( new MemoryEvent( this,
							1, 
							0 ) );
	}
	else
	{
		// An unchanged PC is still written, so the Registers object ends in the same state on both
		// branches; the only difference is that no event is sent.
		getRegisters().setPC( getRegPC().getValue() );
	}
	
	getRegisters().setSP( getRegSP().getValue() );
	
	// The flags are copied in a different order than in refreshView; the order has no effect,
	// because each setter touches a single field.
	getRegisters().setFlagC( getFlagC().getState() );
	getRegisters().setFlagH( getFlagH().getState() );
	getRegisters().setFlagI( getFlagI().getState() );
	getRegisters().setFlagN( getFlagN().getState() );
	getRegisters().setFlagS( getFlagS().getState() );
	getRegisters().setFlagV( getFlagV().getState() );
	getRegisters().setFlagX( getFlagX().getState() );
	getRegisters().setFlagZ( getFlagZ().getState() );
}
}
