/*
 * Mutable holder for the six colors used for text, background, toolbar and the three anchor
 * states. It defaults to black text on light gray with blue, red and magenta anchors.
 */
import java.awt.Color;

public class ColorSettings {

	/**
	 * Defaults are assigned and then overwritten, so every field ends up holding the source's
	 * Color reference. Color is immutable, so sharing the references is harmless. A null argument
	 * throws NullPointerException.
	 */
	public ColorSettings(ColorSettings colorsettings) {
		foregroundColor = Color.black;
		backgroundColor = Color.lightGray;
		toolbarColor = Color.lightGray;
		anchorColor = Color.blue;
		highlightedAnchorColor = Color.red;
		visitedAnchorColor = Color.magenta;
		foregroundColor = colorsettings.foregroundColor;
		backgroundColor = colorsettings.backgroundColor;
		toolbarColor = colorsettings.toolbarColor;
		anchorColor = colorsettings.anchorColor;
		highlightedAnchorColor = colorsettings.highlightedAnchorColor;
		visitedAnchorColor = colorsettings.visitedAnchorColor;
	}

	public ColorSettings() {
		foregroundColor = Color.black;
		backgroundColor = Color.lightGray;
		toolbarColor = Color.lightGray;
		anchorColor = Color.blue;
		highlightedAnchorColor = Color.red;
		visitedAnchorColor = Color.magenta;
	}

	public Color foregroundColor;
	public Color backgroundColor;
	public Color toolbarColor;
	public Color anchorColor;
	public Color highlightedAnchorColor;
	public Color visitedAnchorColor;
}
