/*
 * OK-button handler for a PreferencesDialog. When the general panel sizes and the connection panel
 * input both validate, it copies every panel value into the dialog's settings and closes the
 * dialog. Otherwise it clears settings to null and closes, as Cancel does. Either path closes
 * through WINDOW_CLOSING.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public final class OkListener implements ActionListener {
    //__________________________________________________
    //                      public data

    public final PreferencesDialog dialog;

    //__________________________________________________
    //                      Action for OK button

    public final void actionPerformed(final ActionEvent e) {
        // The && short-circuits, so connection input is validated only after the sizes pass.
        if (dialog.generalPanel.validateSizes() &&
                dialog.connectionPanel.validateInput()) {
            // Writes into the object handed to setSettings, changing it in place rather than
            // building a new Preferences.
            dialog.settings.cacheSize = dialog.generalPanel.getCacheSize();
            dialog.settings.historySize = dialog.generalPanel.getHistorySize();
            // The rendering speed is stored in the priority field.
            dialog.settings.priority = dialog.generalPanel.getRenderingSpeed();
            dialog.settings.colorSettings = dialog.displayPanel.getColorSettings();
            dialog.settings.fontSettings = dialog.displayPanel.getFontSettings();
            dialog.settings.underlining = dialog.displayPanel.isUnderlineAnchors();
            dialog.settings.backgroundImages = dialog.displayPanel.isBackgroundImages();
            dialog.settings.proxySettings = dialog.connectionPanel.getSettings();

            // Close dialog
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        } else {
            // Data not fetched, return null, close the dialog
            dialog.settings = null;
            // Failed validation leaves the caller with null settings, the same result as Cancel.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        }
    }

    //__________________________________________________
    //                      Constructor

    public OkListener(final PreferencesDialog dialog) {
        this.dialog = dialog;
    }
}
