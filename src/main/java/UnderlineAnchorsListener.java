/*
 * Item listener that passes the underline checkbox's current state to
 * PreferencesPanel.setUnderlineAnchors, keeping the panel's cached flag in step.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class UnderlineAnchorsListener implements ItemListener {
	public final PreferencesPanel panel;

	public UnderlineAnchorsListener(PreferencesPanel panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		panel.setUnderlineAnchors(panel.underlineCheckbox.getState());
	}
}
