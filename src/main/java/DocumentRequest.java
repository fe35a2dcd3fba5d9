import java.net.URL;

/**
 * A request to load the document of a URL: the URL, the loaded
 * document, and whether the current topic goes on the back history
 * when the document is shown.
 */
public class DocumentRequest extends UrlContextKey {
	public boolean pushHistory;
	public final Document getContent() {
		return context;
	}
	public final boolean pushesHistory() {
		return pushHistory;
	}
	public DocumentRequest(URL url, Document content, boolean pushHistory) {
		// The document is kept in the inherited context field, which getContent returns.
		super(url, content);
		this.pushHistory=pushHistory;
	}
}
