import java.net.URL;

/**
 * A request to load the document of a URL: the URL, the loaded
 * document, and whether the current topic goes on the back history
 * when the document is shown.
 */
public class DocumentRequest extends UrlContextKey {
	public boolean loaded;
	public final Document getContent() {
		return context;
	}
	public final boolean isLoaded() {
		return loaded;
	}
	public DocumentRequest(URL url, Document content, boolean loaded) {
		super(url, content);
		this.loaded=loaded;
	}
}
