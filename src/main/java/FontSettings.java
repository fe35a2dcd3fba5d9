/*
 * Pair of fonts for normal and fixed-pitch text, with Serif and Monospaced plain 12 as defaults.
 */
import java.awt.Font;

public class FontSettings {

	public Font defaultFont = new Font("Serif", Font.PLAIN, 12);
	public Font fixedFont = new Font("Monospaced", Font.PLAIN, 12);

	public FontSettings(FontSettings fontsettings) {
		defaultFont = fontsettings.defaultFont;
		fixedFont = fontsettings.fixedFont;
	}

	public FontSettings() {
	}
}
