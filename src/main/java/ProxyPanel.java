/*
 * Panel for editing proxy host, port and on/off state, backed by its own ProxyPreferences copy.
 * setSettings copies the caller's preferences and fills the fields. validateInput checks the port
 * text and, when the proxy is enabled, opens a test socket; getSettings then writes the fields
 * back into the copy and returns it. Errors appear in a dialog owned by the nearest enclosing
 * Frame, and ProxyToggleListener enables or disables the fields as the checkbox changes.
 */
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.net.Socket;

public class ProxyPanel extends Panel {

	public Checkbox useProxyCheckbox;
	public Panel proxyPanel;
	public LabeledPanel proxyHostPanel;
	public TextField proxyHostField;
	public LabeledPanel proxyPortPanel;
	public TextField proxyPortField;
	public ProxyPreferences proxySettings;

	/**
	 * Returns the first Frame among the ancestors, or a new unattached Frame when there is none.
	 */
	private final Frame findFrame() {
		Frame frame = new Frame();
		Component component = getParent();
		do {
			if (component == null) break;
			if (component instanceof Frame) {
				frame = (Frame)component;
				break;
			}
			component = component.getParent();
		} while (true);
		return frame;
	}

	private final void showError(String s) {
		HtmlMessageDialog messagedialog = new HtmlMessageDialog(findFrame(), "Error !", true);
		messagedialog.showMessage(s);
		messagedialog.setVisible(true);
	}

	// Opens and closes a test connection to the configured proxy
	public final boolean testProxyConnection() {
		// Passes without testing when the proxy is off or either field is blank. Any exception,
		// such as an unknown host, a refused connection, bad port text or a port outside 0..65535,
		// is logged and reported, and the method returns false.
		try {
			if (!useProxyCheckbox.getState()) return true;
			String host = proxyHostField.getText().trim();
			String portText = proxyPortField.getText().trim();
			if (host.length() == 0 || portText.length() == 0) return true;
			int proxyPort = Integer.parseInt(portText);
			Socket socket = new Socket(host, proxyPort);
			socket.close();
		} catch (Exception exception) {
			ChipController.printError(exception);
			showError("<html><center><h1>Error !</h1></center>Ensure that<OL><LI>valid proxy host name was specified</LI><LI>valid proxy port number was specified</LI></OL>This error may occur if at present time proxy server is down or network is too busy.</html>");
			return false;
		}
		return true;
	}

	/**
	 * Blank text is accepted, and later becomes port -1 in getSettings. Only integer parsing is
	 * checked: "8080" passes and "80a" fails. "70000" also passes here and is rejected only by the
	 * Socket constructor in testProxyConnection.
	 */
	public final boolean validatePort() {
		try {
			String s = proxyPortField.getText().trim();
			if (s.length() == 0) return true;
			Integer.parseInt(s);
		} catch (NumberFormatException numberformatexception) {
			ChipController.printError(numberformatexception);
			showError("<html><center><h1>Error !</h1>Invalid port number</center></html>");
			return false;
		}
		return true;
	}

	public final boolean validateInput() {
		// The && short-circuits, so a bad port shows one dialog and skips the connection test.
		if (validatePort() && testProxyConnection()) return true;
		else return false;
	}

	/**
	 * Call validateInput first: parseInt here throws on bad port text. setSettings must also have
	 * run, or proxySettings is null. The host is stored untrimmed, while the port is parsed from
	 * trimmed text.
	 */
	public final ProxyPreferences getSettings() {
		proxySettings.useProxy = useProxyCheckbox.getState();
		proxySettings.proxyHost = proxyHostField.getText();
		if (proxyPortField.getText().trim().length() != 0) proxySettings.proxyPort = Integer.parseInt(proxyPortField.getText().trim());
		else proxySettings.proxyPort = -1;
		ChipController.debugLog((new StringBuffer("Got data:\nuseProxy=")).append(proxySettings.useProxy).append(",proxyHost=").append(proxySettings.proxyHost).append(",proxyPort=").append(proxySettings.proxyPort).toString());
		return proxySettings;
	}

	public final void setSettings(ProxyPreferences proxysettings) {
		// Works on a copy, so the caller's object is unchanged until getSettings returns the copy.
		proxySettings = new ProxyPreferences(proxysettings);
		useProxyCheckbox.setState(proxysettings.useProxy);
		proxyHostField.setText(proxysettings.proxyHost != null ? proxysettings.proxyHost : "");
		// A negative port leaves the field's previous text in place instead of clearing it.
		if (proxysettings.proxyPort >= 0) proxyPortField.setText(String.valueOf(proxysettings.proxyPort));
		// setState fires no item event, so ProxyToggleListener does not run here. The fields'
		// enabled and editable states are therefore set directly.
		proxyHostField.setEditable(proxysettings.useProxy);
		proxyHostField.setEnabled(proxysettings.useProxy);
		proxyPortField.setEditable(proxysettings.useProxy);
		proxyPortField.setEnabled(proxysettings.useProxy);
		ChipController.debugLog((new StringBuffer("Set data:\nuseProxy=")).append(proxysettings.useProxy).append(",proxyHost=").append(proxysettings.proxyHost).append(",proxyPort=").append(proxysettings.proxyPort).toString());
	}

	public ProxyPanel() {
		setLayout(new BorderLayout());
		useProxyCheckbox = new Checkbox("Use proxy server");
		add("North", useProxyCheckbox);
		proxyPanel = new Panel();
		// Four grid rows, of which only the host and port rows are filled.
		proxyPanel.setLayout(new GridLayout(4, 1));
		proxyHostPanel = new LabeledPanel("Proxy server host name", true);
		proxyHostPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		proxyHostField = new TextField(64);
		proxyHostPanel.add(proxyHostField);
		proxyPanel.add(proxyHostPanel);
		proxyPortPanel = new LabeledPanel("Proxy server port:", true);
		proxyPortPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		proxyPortField = new TextField(4);
		proxyPortPanel.add(proxyPortField);
		proxyPanel.add(proxyPortPanel);
		add("Center", proxyPanel);
		// Until setSettings or a toggle runs, the checkbox is unchecked but the fields are still
		// enabled.
		ProxyToggleListener proxytogglelistener = new ProxyToggleListener(this);
		useProxyCheckbox.addItemListener(proxytogglelistener);
	}
}
