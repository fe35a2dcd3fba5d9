import java.awt.Font;

public class FontSettings {

	public Font defaultFont = new Font("TimesRoman", Font.PLAIN, 12);
	public Font fixedFont = new Font("Courier", Font.PLAIN, 12);

	public FontSettings(FontSettings fontsettings) {
		defaultFont = fontsettings.defaultFont;
		fixedFont = fontsettings.fixedFont;
	}

	public FontSettings() {
	}
}
