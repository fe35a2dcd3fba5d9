import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class FixedFontChoiceListener implements ItemListener {

	public final  PreferencesPanel panel;

	public FixedFontChoiceListener (PreferencesPanel optionspanel) {
		panel = optionspanel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		String data;

		if (itemevent.getStateChange() == ItemEvent.SELECTED) {
			data = panel.fixedFontChoice.getSelectedItem();
			if (data != null) {
				panel.fixedFontLabel.setText(data);
				panel.fontSettings.fixedFont = new Font(data, panel.fontSettings.fixedFont.getStyle(), panel.fontSettings.fixedFont.getSize());
			}
		}
	}
}
