/*
 * Item listener that enables or disables the proxy panel and its host and port fields to match the
 * "Use proxy server" checkbox.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ProxyToggleListener implements ItemListener {

	public ProxyPanel panel;

	public ProxyToggleListener(ProxyPanel proxypanel) {
		panel = proxypanel;
	}

	final public void itemStateChanged(ItemEvent itemEvent) {
		// Reacts only to events from the panel's own checkbox.
		if (itemEvent.getSource() == panel.useProxyCheckbox) {
			panel.proxyPanel.setEnabled(panel.useProxyCheckbox.getState());
			panel.proxyHostField.setEnabled(panel.useProxyCheckbox.getState());
			panel.proxyPortField.setEnabled(panel.useProxyCheckbox.getState());
			panel.proxyHostField.setEditable(panel.useProxyCheckbox.getState());
			panel.proxyPortField.setEditable(panel.useProxyCheckbox.getState());
			// Marks the panel's layout invalid after the field state changes.
			panel.invalidate();
		}
	}
}
