/*
 * Item listener for the fixed-pitch font Choice. On selection it shows the chosen name and
 * replaces fontSettings.fixedFont with a font of that name.
 */
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class FixedFontChoiceListener implements ItemListener {

	public final  PreferencesPanel panel;

	public FixedFontChoiceListener (PreferencesPanel panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		String fontName;

		// Deselection events are ignored.
		if (itemevent.getStateChange() == ItemEvent.SELECTED) {
			fontName = panel.fixedFontChoice.getSelectedItem();
			if (fontName != null) {
				panel.fixedFontLabel.setText(fontName);
				// Only the family changes. For example, Monospaced plain 12 becomes the chosen
				// name, plain 12.
				panel.fontSettings.fixedFont = new Font(fontName, panel.fontSettings.fixedFont.getStyle(), panel.fontSettings.fixedFont.getSize());
			}
		}
	}
}
