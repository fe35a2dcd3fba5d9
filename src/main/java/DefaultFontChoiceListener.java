/*
 * Item listener for the default-font Choice. On selection it shows the chosen name and replaces
 * fontSettings.defaultFont with a font of that name.
 */
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class DefaultFontChoiceListener implements ItemListener {

	public final  PreferencesPanel panel;

	public DefaultFontChoiceListener (PreferencesPanel panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		String fontName;

		// Deselection events are ignored. Only the newly selected name matters.
		if (itemevent.getStateChange() == ItemEvent.SELECTED) {
			fontName = panel.defaultFontChoice.getSelectedItem();
			if (fontName != null) {
				panel.defaultFontLabel.setText(fontName);
				// Style and size come from the previous default font, so only the family changes.
				// Serif plain 12 becomes the chosen name, plain 12.
				panel.fontSettings.defaultFont = new Font(fontName, panel.fontSettings.defaultFont.getStyle(), panel.fontSettings.defaultFont.getSize());
			}
		}
	}
}
