import java.net.URL;

/**
 * This class is a unique (URL, context) pair used to verify existing link to
 * the same or newly referenced helpfile. As different URLs may refer to
 * the same helpfile the URL.equals() method is used to verify whether the
 * parsed file matrches the one being referenced.
 * 
 * 
 * -function getUrl - returns the URL.
 * -function getContext - returns the context object.
 * -function equals - compares path for equality. 
 */
public class UrlContextKey {
	public Document context;
	public URL url;
	public final Document getContext() {
		return context;
	}
	public final URL getUrl() {
		return url;
	}
	/**
	 * Compares URLs only, ignoring context. A null URL matches only a null URL. Anything other
	 * than a UrlContextKey throws ClassCastException.
	 */
	public final boolean equals(Object o) {
		if (getUrl()!=null) {
			return getUrl().equals(((UrlContextKey)o).getUrl());
		}
		return (getUrl()==((UrlContextKey)o).getUrl());
	}
	public UrlContextKey(URL url, Document context) {
		this.url=url;
		this.context=context;
	}
}
