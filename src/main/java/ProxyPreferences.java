public class ProxyPreferences {

	public ProxyPreferences(ProxyPreferences proxysettings) {
		useProxy = false;
		proxyPort = -1;
		proxyTimeout = -1;
		useProxy = proxysettings.useProxy;
		proxyHost = proxysettings.proxyHost;
		proxyPort = proxysettings.proxyPort;
		proxyUser = proxysettings.proxyUser;
		proxyTimeout = proxysettings.proxyTimeout;
	}

	public ProxyPreferences() {
		useProxy = false;
		proxyPort = -1;
		proxyTimeout = -1;
	}

	public boolean useProxy;
	public String proxyHost;
	public int proxyPort;
	public String proxyUser;
	public int proxyTimeout;
}
