import java.awt.Dimension;
import java.awt.Panel;

public class WrappingPanel extends Panel {

	// Height is one 22-pixel row per line of 70-pixel-wide components that fits the current width
	final public Dimension getPreferredSize() {
		int i = getComponentCount();
		int j = getSize().width;
		int k = 70;
		int l = 22;
		int i1 = 1;
		if (j > 0) {
			int perRow = j / k;
			if (perRow > 0 && perRow < i) {
				i1 = i / perRow;
				if (i % perRow != 0) {
					i1++;
				}
			} 
		}
		return new Dimension(j, l * i1);
	}
}
