import java.net.URL;
import java.util.Hashtable;

/**
 * A cache of images by URL which holds at most a given number of
 * images; storing one more drops the oldest.
 */
public class UrlCache extends Hashtable {
	public BoundedVector keys;
	public final synchronized Object lookup(URL url) {
		return get(url.toExternalForm());
	}
	public final synchronized void store(URL url, Object image) {
		String key = url.toExternalForm();
		// Removing the key first makes re-storing it renew its age instead of taking a second
		// slot.
		keys.removeElement(key);
		if (keys.size() == keys.capacity) remove(keys.firstElement());
		keys.addBounded(key);
		put(key, image);
	}
	public UrlCache(int size) {
		keys = new BoundedVector(size);
	}
}
