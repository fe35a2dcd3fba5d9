import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The proxy switch of the help viewer: while it is enabled, the http
 * URLs given by toRealUrl connect through the proxy host and port.
 */
public class ProxySettings extends URLStreamHandler {
	public static boolean enabled;
	public static String host;
	public static int port = -1;

	public static void setProxyHost(String proxyHost) {
		host = proxyHost;
	}

	// the URL to load instead of the given one
	public static URL toRealUrl(URL url) {
		if (!url.getProtocol().equals("http")) return url;
		try {
			// This is the same URL but with this class as its handler, so openConnection below
			// decides at connect time whether the proxy is used.
			return new URL(url, url.toExternalForm(), new ProxySettings());
		} catch (MalformedURLException e) {
			return url;
		}
	}

	protected final URLConnection openConnection(URL url) throws IOException {
		// A new URL is built with the default handler, so opening it does not come back to this
		// class.
		URL direct = new URL(url.toExternalForm());
		// Connects directly unless the switch is on, a host is set and the port is not negative.
		// The port starts at -1.
		if (!enabled || host == null || port < 0) return direct.openConnection();
		return direct.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
	}
}
