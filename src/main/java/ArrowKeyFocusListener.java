/*
 * Key handler that moves focus among the children of the pressed component's parent. Up and Left
 * find the source's index by scanning the parent and focus the sibling before it, wrapping to the
 * last child; Right and Down leave the choice to AWT's focus traversal. Other keys do nothing.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Moves the focus between sibling components with the arrow keys
 */
public class ArrowKeyFocusListener extends KeyAdapter {
    //_______________________________________________________________________
    //                   Methods

    public final void keyPressed(final KeyEvent e) {
        // Sources that are not components are ignored, since the backward lookup needs a parent.
        if (!(e.getSource() instanceof Component)) return;
        final Component source = (Component) e.getSource();
        final Container parent = (source != null) ? source.getParent() : null;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_LEFT:
                if (parent != null) {
                    Component prev = null;
                    for (
                            int i = 0, end = parent.getComponentCount();
                            i < end; i++) {
                        // Matches by identity; if the source is not found, prev stays null and
                        // focus does not move.
                        if (parent.getComponent(i) == source) {
                            // Index 0 wraps around: with 3 children, Up on child 0 focuses child
                            // 2.
                            if (i == 0)
                                prev = parent.getComponent(end - 1);
                            else
                                prev = parent.getComponent(i - 1);
                            break;
                        }
                    }
                    if (prev != null)
                        prev.requestFocus();
                }
                break;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
                // Forward movement follows the traversal order, not the sibling index, so it need
                // not mirror the backward path.
                source.transferFocus();
                break;
        }
    }
}
