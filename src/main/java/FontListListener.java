/*
 * Item listener on the font category list that refreshes the matching font label from fontSettings
 * when a category is selected.
 */
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class FontListListener implements ItemListener {
	
	public final PreferencesPanel panel;

	public FontListListener(PreferencesPanel panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(ItemEvent itemevent) {
		if (itemevent.getStateChange() == ItemEvent.SELECTED) {
			// The event source must be a java.awt.List, or this cast throws ClassCastException.
			List list = (List)itemevent.getItemSelectable();
			// Index 0 refreshes the default-font label and 1 the fixed-font label. Other indexes,
			// including -1 for no selection, do nothing.
			switch (list.getSelectedIndex()) {
	            case 0: 
		            panel.defaultFontLabel.setText(panel.fontSettings.defaultFont.getName());
		            break;
	            case 1: 
		            panel.fixedFontLabel.setText(panel.fontSettings.fixedFont.getName());
		            break;
			}
		}
	}
}
