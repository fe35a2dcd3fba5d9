import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each palette button carries its color as its background. Pressing it makes that background the
 * palette's selected color.
 */
public final class ColorButtonListener implements ActionListener {
    //_______________________________________________________________________
    //                   Public data

    // Color button and the entire palette
    public final Button button;
    public final ColorPalette palette;


    //_______________________________________________________________________
    //                   Methods

    /**
     * Sets the selected color
     */
    public final void actionPerformed(final ActionEvent e) {
        palette.setSelectedColor(button.getBackground());
    }

    //_______________________________________________________________________
    //                   Constructor

    /**
     * Creates the button event listener
     */
    public ColorButtonListener(final Button button, final ColorPalette palette) {
        this.button = button;
        this.palette = palette;
    }
}
