import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * A grid of 13 color buttons, so the 4 by 4 grid leaves three cells empty. Buttons and colors are
 * matched by index, so both arrays must keep the same length.
 */
public class ColorPalette extends Panel {
    //_______________________________________________________________________
    //                   Public data



    // The selected color for this palette
    public Color selectedColor;

    // The buttons in it pallette
    public Button buttons[] = new Button[13];


    //_______________________________________________________________________
    //                   Content color array

    public final Color[] colors = new Color[]{Color.black,
            Color.blue,
            Color.cyan,
            Color.darkGray,
            Color.gray,
            Color.green,
            Color.lightGray,
            Color.magenta,
            Color.orange,
            Color.pink,
            Color.red,
            Color.white,
            Color.yellow};

    //_______________________________________________________________________
    //                   Methods

    /**
     * Returns the selected color from the palette
     */
    public final Object getSelectedColor() {
        return selectedColor;
    }

    /**
     * Sets the selected color in the palette
     */
    public final void setSelectedColor(Object newSelectedColor) {
        // Store the new color
        selectedColor = (Color) newSelectedColor;

        // Select the same color in the buttons
        for (int i = 0; i < colors.length; i ++) {
            // The matching button gets the focus and the "[+]" mark, and every other button is
            // blanked. A color outside the palette clears every mark.
            if (selectedColor.equals(colors[i])) {
                buttons[i].requestFocus();
                buttons[i].setLabel("[+]");
            } else
                buttons[i].setLabel("   ");
        }
    }

    //_______________________________________________________________________
    //                   Constructor

    /**
     * Creates the color palette
     */
    public ColorPalette() {
        // Initialize the LayoutManager
        setLayout(new GridLayout(4, 4, 2, 2));
        final Font boldDialog = new Font("Dialog", Font.BOLD, 10);
        for (int i = 0; i < colors.length; i++) {
            // Create a new button and store into button array
            final Button button = new Button();
            buttons[i] = button;
            button.setBackground(colors[i]);
            final Color color = colors[i];
            // The text color is the RGB inverse of the background: black (0,0,0) gets white
            // (255,255,255), and yellow (255,255,0) gets blue (0,0,255).
            button.setForeground
                    (new Color(255 - color.getRed(),
                    255 - color.getGreen(),
                    255 - color.getBlue()));

            // Setup other button properties: font and listener
            button.setFont(boldDialog);
            button.addActionListener(new ColorButtonListener(button, this));

            // Add button to the palette
            add(button);
        }
    }
}
