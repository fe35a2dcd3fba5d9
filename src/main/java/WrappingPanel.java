import java.awt.Dimension;
import java.awt.Panel;

public class WrappingPanel extends Panel {

	// Height is one 22-pixel row per line of 70-pixel-wide components that fits the current width
	final public Dimension getPreferredSize() {
		int count = getComponentCount();
		int width = getSize().width;
		int cellWidth = 70;
		int rowHeight = 22;
		// Example: width 200 with 7 components gives 2 per row, so 4 rows and a height of 88. A
		// width under 70, or not yet laid out, gives one row.
		int rows = 1;
		if (width > 0) {
			int perRow = width / cellWidth;
			if (perRow > 0 && perRow < count) {
				rows = count / perRow;
				if (count % perRow != 0) {
					rows++;
				}
			} 
		}
		return new Dimension(width, rowHeight * rows);
	}
}
