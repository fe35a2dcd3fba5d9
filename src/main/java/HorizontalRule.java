/*
 * Draws a separator two pixels tall at the given width: raised mode draws black top and left edges
 * and white bottom and right edges, otherwise it fills solid gray.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/* 
 * 
 * Horizontal rule component.
 *
 */

public class HorizontalRule extends Component {
    public boolean raised = true;

    final public void paint(Graphics graphics) {
	if (raised) {
	    int w = getSize().width, h = getSize().height;
	    graphics.setColor(Color.black);
	    graphics.drawLine(0, 0, w-2, 0);
	    graphics.drawLine(0, 1, 0, h-2);
	    graphics.setColor(Color.white);
	    graphics.drawLine(1, h-1, w-1, h-1);
	    graphics.drawLine(w-1, 1, w-1, h-1);
	}
	else {
	    // The flat fill stops one pixel short of the right and bottom edges.
	    graphics.setColor(new Color(102, 102, 102));
	    graphics.fillRect(0, 0, getSize().width - 1, getSize().height - 1);
	}
    }
    public HorizontalRule(int width) {
	setSize(width, 2);
    }
}
