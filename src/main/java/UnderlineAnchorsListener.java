import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class UnderlineAnchorsListener implements ItemListener {
	public final PreferencesPanel panel;

	public UnderlineAnchorsListener(PreferencesPanel optionspanel) {
		panel = optionspanel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		panel.setUnderlineAnchors(panel.underlineCheckbox.getState());
	}
}
