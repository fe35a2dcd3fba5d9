/**
 * Plain holder for proxy and SOCKS settings. A port of -1 means none is set, and the proxy is off
 * by default.
 */
public class ProxyPreferences {

	/**
	 * Defaults are set and then overwritten by every field of the source. A null source throws
	 * NullPointerException.
	 */
	public ProxyPreferences(ProxyPreferences proxysettings) {
		useProxy = false;
		proxyPort = -1;
		socksPort = -1;
		useProxy = proxysettings.useProxy;
		proxyHost = proxysettings.proxyHost;
		proxyPort = proxysettings.proxyPort;
		socksHost = proxysettings.socksHost;
		socksPort = proxysettings.socksPort;
	}

	public ProxyPreferences() {
		useProxy = false;
		proxyPort = -1;
		socksPort = -1;
	}

	public boolean useProxy;
	public String proxyHost;
	public int proxyPort;
	public String socksHost;
	public int socksPort;
}
