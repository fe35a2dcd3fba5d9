import java.net.URL;

/**
 * Loads and parses the document of a DocumentRequest on its own thread,
 * then reports it to the DocumentManager as ready (8, with the anchor)
 * or as failed (9, with the URL).
 */
public class DocumentLoader implements Runnable {
	public DocumentManager manager;
	public DocumentRequest request;

	public final DocumentRequest getRequest() {
		return request;
	}

	public final void startLoading() {
		// Each call starts a new thread, and run reports back from that thread.
		new Thread(this, "Loading " + request.getUrl()).start();
	}

	public final void run() {
		URL url = request.getUrl();
		try {
			// The document is opened from the real URL, but the events carry the requested URL and
			// its anchor.
			URL realUrl = ProxySettings.toRealUrl(url);
			request.context = new Document(realUrl, realUrl.openStream());
			// In both outcomes the loader is removed before the event is fired.
			manager.removeLoader(request);
			manager.fireEvent(new CommandEvent(this, 8, url.getRef()));
		}
		catch (Exception e) {
			ChipController.printError(e);
			manager.removeLoader(request);
			manager.fireEvent(new CommandEvent(this, 9, url.toExternalForm()));
		}
	}

	public DocumentLoader(DocumentManager manager, DocumentRequest request) {
		this.manager = manager;
		this.request = request;
	}
}
