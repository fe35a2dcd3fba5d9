import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * One parallel port: eight pins, PX7 on the left.
 * <p>
 * Each pin shows the level the chip drives on it ("Z" while it is an input), and has a
 * check box for the level the user applies to it, enabled while the pin is an input.
 * Toggling a pin fires a "value" property change.
 * </p>
 */
public class ParallelPortPanel extends Panel implements ItemListener {

	public Checkbox[] pinBoxes = new Checkbox[8];
	public Label[] levelLabels = new Label[8];
	public int outputData = 0;   // levels applied by the user
	public int inputData = 0;    // levels driven by the chip
	public int direction = 0;    // data direction register, 1 = output

	public ParallelPortPanel() {
		super();
		setLayout(new GridLayout(2, 8));
		// Pins are added from bit 7 down so that the first grid row shows PX7 on the left, while
		// the arrays stay indexed by bit number.
		for (int bit = 7; bit >= 0; bit--) {
			pinBoxes[bit] = new Checkbox();
			pinBoxes[bit].addItemListener(this);
			add(pinBoxes[bit]);
		}
		// The level labels go into the second row in the same order, so each one sits under its
		// pin's check box.
		for (int bit = 7; bit >= 0; bit--) {
			levelLabels[bit] = new Label("Z", Label.CENTER);
			add(levelLabels[bit]);
		}
		setPinLabelPrefix("");
	}

	public void setPinLabelPrefix(String prefix) {
		for (int bit = 0; bit < 8; bit++)
			pinBoxes[bit].setLabel("P" + prefix + bit);
	}

	public void setOutputData(int value) {
		outputData = value;
	}

	public void setInputData(int value) {
		inputData = value;
	}

	public void setDirection(int value) {
		direction = value;
	}

	public int getValue() {
		return outputData;
	}

	/** Shows the pins' directions and levels. */
	public void refreshDisplay() {
		for (int bit = 0; bit < 8; bit++) {
			int mask = 1 << bit;
			// The user can set a pin only while its direction bit is 0, which marks it as an
			// input.
			pinBoxes[bit].setEnabled((direction & mask) == 0);
			pinBoxes[bit].setState((outputData & mask) != 0);
			// For example, direction 0x0F and inputData 0x05 show pins 7 to 4 as Z, pin 3 as 0,
			// pin 2 as 1, pin 1 as 0 and pin 0 as 1.
			levelLabels[bit].setText((direction & mask) == 0 ? "Z" : (inputData & mask) != 0 ? "1" : "0");
		}
	}

	public void itemStateChanged(ItemEvent e) {
		int oldValue = outputData;
		// Only the bit of the box that was toggled changes, and every other bit of outputData is
		// kept.
		for (int bit = 0; bit < 8; bit++)
			if (e.getSource() == pinBoxes[bit])
				outputData = pinBoxes[bit].getState() ? outputData | (1 << bit) : outputData & ~(1 << bit);
		// The change is fired after outputData is updated, so listeners that read getValue see the
		// new levels.
		firePropertyChange("value", oldValue, outputData);
	}
}
