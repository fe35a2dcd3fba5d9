import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class DefaultFontChoiceListener implements ItemListener {

	public final  PreferencesPanel panel;

	public DefaultFontChoiceListener (PreferencesPanel optionspanel) {
		panel = optionspanel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		String data;

		if (itemevent.getStateChange() == ItemEvent.SELECTED) {
			data = panel.defaultFontChoice.getSelectedItem();
			if (data != null) {
				panel.defaultFontLabel.setText(data);
				panel.fontSettings.defaultFont = new Font(data, panel.fontSettings.defaultFont.getStyle(), panel.fontSettings.defaultFont.getSize());
			}
		}
	}
}
