/*
 * Item listener that passes the background-images checkbox's current state to
 * PreferencesPanel.setBackgroundImages whenever the checkbox changes.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class BackgroundImagesListener implements ItemListener{

	public final PreferencesPanel panel;

	public BackgroundImagesListener(PreferencesPanel panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		panel.setBackgroundImages(panel.backgroundImagesCheckbox.getState());
	}
}
