import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;

/**
*  The central registry of documents belonging to a Web of related documents.
*  The DocumentManager keeps a registry of documents that have already been
*  loaded, a cache of images and the traversal history.<p>
*/
public class DocumentManager {

/** A cache of images which loaded through this DocumentManager */
  public static UrlCache imageCache = 
   new UrlCache(HelpViewerFrame.preferences.cacheSize);
/** A registry of documents that have been loaded through this DocumentManager */
  public BoundedVector docs = 
    new BoundedVector(HelpViewerFrame.preferences.historySize);
/** The history of documents traversed through this DocumentManager */
  public Stack history = new Stack();
/** An EventSink to receive events from this DocumentManager */
  public EventSink listener;
/** An index of DocumentLoaders currently running */
  public Hashtable loaders = new Hashtable();
/** The "current" base URL */
  public URL base;

/**
*  Clears this DocumentManager's ImageCache
*/
  synchronized public static void resetImageCache() {
    // The cache is cleared before it is replaced, and the new cache reads cacheSize again, so a
    // changed preference takes effect here. The static lock guards the class, not any instance.
    imageCache.clear();
    System.gc();
    imageCache = 
      new UrlCache(HelpViewerFrame.preferences.cacheSize);
  }

/**
*  This method will attempt new URL(), then Class.getResource()
*/
  public final synchronized URL resolveUrl(String str) {
    // Attempts in order: an absolute URL, a classpath resource, a resource with its "#anchor"
    // split off, then a URL relative to base. The first success wins, and null is returned if all
    // fail.
    URL url = null;
    if (str == null) {
      return null;
    }
    try {
      ChipController.debugLog("Attempting to create new URL(" + str + ")");
      url = new URL(str);
    }
    catch (MalformedURLException existingUrlCreationException) {
      // Relative names always fail here; the error is only logged and the next attempt follows.
      ChipController.printError(existingUrlCreationException);
    }
    if (url == null) {
      try {
      	ChipController.debugLog("Attempting to getClass().getResource(" + str + ")");
        url = getClass().getResource(str);
      }
      catch(Exception urlCreationException) {
      	ChipController.printError(urlCreationException);
      }
      finally {
      	if (url == null) {
	      	ChipController.debugLog("Some JDKs fail to create JAR-based URL with #links.");
	      	ChipController.debugLog("There is special handling for this case.");

	        int pos;
    	  	try {
		    	// Resolve the part before the "#" and append the anchor afterwards
		        if ((pos = str.lastIndexOf("#")) >= 0) {
    		  	    String anchor = str.substring(pos); // get back the "#"
        		    String document = str.substring(0, pos);
        		    ChipController.debugLog(document);
        		    if (document.length() == 0) {
        		  	    if (base != null) {
        		  		    String urlText = base.toExternalForm();
				            // Any anchor already on base is dropped first, so a base of
				            // ".../a.html#old" plus "#new" gives ".../a.html#new".
				            if (urlText.lastIndexOf("#") >= 0) {
        				        urlText = urlText.substring(0, urlText.lastIndexOf("#"));
		    		        }
					        ChipController.debugLog("Attempting to create new URL (" + urlText + anchor + ")");
        				    url = new URL(urlText + anchor);
		    		    }
				    }
    		   	    else {
            		    URL resourceUrl = getClass().getResource(document);
            		    if (resourceUrl != null) {
            			    ChipController.debugLog("Attempting to create new URL (" + base + "," + resourceUrl.toExternalForm() + anchor + ")");
                		    // The spec is absolute, so the result is the resource URL with the
                		    // anchor appended.
                		    url = new URL(resourceUrl, resourceUrl.toExternalForm() + anchor);
	    		        }
    		        }
			    }
    			else {
	    		  	ChipController.debugLog("There is no #anchor; special handling is not applicable");
		    	}
			}
	      	catch (Exception urlFailedInExceptionHandlerException) {
		      	ChipController.printError(urlFailedInExceptionHandlerException);
	    	}
      	}
      }
    }
    if (url == null) {
      // Resolve the string relative to the current base URL
      try {
      	ChipController.debugLog("Attempting to create new URL (" + base + "," + str + ")");
      	// Without a base there is no relative resolution, and null is returned.
      	url = (base != null) ? new URL(base, str) : null;
      }
      catch(MalformedURLException grandFallbackException) {
      	ChipController.printError(grandFallbackException); 
      }
    }
    ChipController.debugLog("Finally returning " + url);
    return url;
  }

/**
*  Removes and returns the most recent document in
*  the traversal History.
*  @see #pushHistory
*/
  public final synchronized URL popHistory() {
    // An empty history gives null instead of throwing EmptyStackException.
    if (history.isEmpty()) {
    	return null;
    }
    else {
    	return (URL)history.pop();
    }
  }

/**
*  Pushes the specified URL onto the traversal History.
*  @param url A URL to be added to the History
*  @see #popHistory
*/
  public final synchronized void pushHistory(URL url) {
    history.push(url);
  }

/**
*  Returns true if the traversal History is non-empty.
*  @return true if the traversal History is non-empty.
*/
  public final synchronized boolean hasHistory() {
    if (history.isEmpty()) {
    	return false;
    }
    else {
    	return true;
    }
  }

/**
*  Returns the registry of loaded documents under control of this
*  DocumentManager.
*  @return the registry of loaded documents under control of this
*          DocumentManager.
*/
  public final synchronized BoundedVector getDocuments() {
    return docs;
  }
  
  public final synchronized void setDocuments(BoundedVector docs) {
    this.docs = docs;
  }

/**
*  Adds a document to this DocumentManager's registry.
*  @param doc  The Document to be added.
*  @param url  The URL of the supplied Document
*/
  public final synchronized void addDocument(Document doc, URL url) {
    // A null url falls back to the document's own base URL.
    URL docUrl = (url != null) ? url : doc.getBaseUrl();
    UrlContextKey docKey = new UrlContextKey(docUrl, doc);
    // Duplicate keys are allowed. Once historySize is reached the oldest entry is dropped, so the
    // registry holds only recent documents.
    docs.addBounded(docKey);
  }

  /**
   *  Sets this DocumentManager's notion of the base URL
   *  against which relative urls are to be resolved.
   *
   *  This method strips the anchor extension, which would otherwise
   *  get in the way of constructing relative URLs.
   */
  public final synchronized void setBaseUrl(URL url) {
    if (url != null) {
      String str = url.toExternalForm();
      int i = str.indexOf('#');
      // For example, "file:/h/a.html#x" becomes "file:/h/a.html". If rebuilding the URL fails, the
      // URL is stored with its anchor still on it.
      if (i > 0) {
        try {
    	  url = new URL(str.substring(0, i));
    	  base = url;
    	  return;
    	}
	    catch (Exception e) {
	      ChipController.printError(e);
	    }
      }
    }
    base = url;
  }

/**
*  Hands the supplied event to this DocumentManager's EventSink
*  through a new DispatchRequest.
*  @param event An information object to dispatch.
*/
  public final synchronized void fireEvent(Object event) {
    if (listener != null) {
      // With no listener set, the event is dropped.
      new DispatchRequest(listener, event);
    }
  }

/**
*  Returns true if the supplied URL is the name of a file already
*  loaded into the cache.  Otherwise, returns false.
*  @param str A String containing the URL to be matched
*  @return true if the supplied URL is the name of a file already
*  loaded into the cache.  Otherwise, returns false.
*/
  public final synchronized boolean isLoaded(String str) {
    URL url = null;
    try {
      // A malformed string counts as not loaded.
      url = (base != null) ? new URL(base, str) : new URL(str);
    }
    catch (MalformedURLException e) {
    }
    if (url != null) {
      // The key carries a null context, so it can only match if UrlContextKey equality ignores the
      // context.
      int docIndex = docs.indexOf(new UrlContextKey(url, null));

      if (docIndex < 0) {
        return false;
      }
      else {
        return true;
      }
    }
    else {
      return false;
    }
  }

/**
*  Loads an image through the image cache.
*/
  public final Image loadImage(String str) throws java.io.IOException {
    Image cachedImage = null, theImage = null;
    URL url = null, realURL = null;
    // An unresolvable name gives null, not an IOException.
    url = resolveUrl(str);
    if (url == null) {
        return null;
    }
    realURL = url;
    // Only when this HTTP connection class is on the classpath is the URL mapped through
    // ProxySettings; otherwise realURL stays the requested URL.
    try {
    	// Determine if HTTPConnection is available
    	Class.forName("com.ibm.jhelper.net.http.HTTPConnection");
    	// HTTPConnection is used  
    	realURL = ProxySettings.toRealUrl(url);
    }
    catch (ClassNotFoundException e) {
    }
    ChipController.debugLog("Wanted URL=" + url.toExternalForm());
    ChipController.debugLog("Real URL=" + realURL.toExternalForm());
    // The cache is keyed by the requested URL, not the proxied one.
    if ((cachedImage = (Image)imageCache.lookup(url)) != null) {
      ChipController.debugLog("Image " + url.toExternalForm() + " GOT FROM CACHE");
      return cachedImage;
    }
    else {
      ChipController.debugLog("Image " + url.toExternalForm() + " NOT FOUND IN CACHE, creating new...");
      // Toolkit.getImage returns before the pixels load, so the cache may hold an image that is
      // still loading.
      theImage = Toolkit.getDefaultToolkit().getImage(realURL);
      if (theImage != null) {
        ChipController.debugLog("Image " + url.toExternalForm() + " PUT INTO CACHE");
        imageCache.store(url, theImage);
      }
      return theImage;
    }
  }

/**
*  Removes an Entry from the Loaders collection
*  @param  request  The request whose Loader is to be removed
*/
  public final synchronized void removeLoader(DocumentRequest request) {
    // This test matches startLoader, which never registers URLs without a host.
    if ( (request.getUrl() == null) ||
         (request.getUrl().getHost() == null) ) {
         
      // not worth storing in the table
      return;
    }

    loaders.remove(request.getUrl());
  }

/**
*  Sets this DocumentManager's notion of the current base URL
*  from the supplied document.
*  @param doc A Document to be registered as the current base URL.
*/
  public final synchronized boolean setDocumentSource(Document doc) {
    // On a null document or a malformed base href the method returns false and base is left
    // unchanged.
    if (doc == null) {
        return false;
    }
    if (doc.getBaseHref() != null) {
      try {
        setBaseUrl(new URL(doc.getBaseHref()));
      }
      catch (MalformedURLException e) {
        return false;
      }
    }
    else {
        setBaseUrl(doc.getBaseUrl());
    }
    ChipController.debugLog("Document base: " + base);
    return true;
  }

/**
*  Starts a DocumentLoader for the supplied request.
*  @param request The request describing the document to be loaded.
*/
  public final synchronized void startLoader(DocumentRequest request) {
    DocumentLoader loader;
    // Requests without a host always get a fresh loader and are never checked for duplicates.
    if ( (request.getUrl() == null) || 
         (request.getUrl().getHost() == null) ) {
         
      loader = new DocumentLoader(this, request);
    }
    else {
      // check the thread table to ensure 
      // that this url is not already loading
      if ((loader = (DocumentLoader) loaders.get(request.getUrl())) != null) {
        // the url is already loading

        ChipController.debugLog("Ignoring thread for " + request.getUrl());
        // While a URL is already loading, a second request for it is dropped until removeLoader
        // clears the entry.
        return;
      }
      else {
        // start the new task
        loader = new DocumentLoader(this, request);

        // register the loader
        loaders.put(request.getUrl(), loader);

        ChipController.debugLog("Starting new thread for " + request.getUrl());
      }
    }
    loader.startLoading();
    ChipController.debugLog("Starting thread for " + request.getUrl());
  }

/**
*  Loads a document into the DocumentManager's cache, or
*  links to a matching document if one exists.
*  @param url A URL specifying the document to be loaded.
*  @param doPushHistory Whether the current topic goes on the back history.
*/
  public final synchronized void loadDocument(URL url, boolean doPushHistory) {
    ChipController.debugLog("DocumentManager::loadDocument (" + url + ")");
    if (url == null) {
      throw new NullPointerException("attempt to loadDocument(URL,boolean) with null agrument");
    }
    // An empty registry goes straight to a new loader.
    int size = docs.size();
    if (size > 0) {
      int docIndex = docs.indexOf(new UrlContextKey(url, null));
      
      UrlContextKey docKey;
      Document doc = null;
      boolean found = false;
      
      // An exact key match is tried first. After that, sameFile ignores the "#ref", so "a.html#x"
      // finds a registered "a.html".
      if (docIndex != -1) {
        doc = ((UrlContextKey)docs.elementAt(docIndex)).getContext();
        found = true;
      }
      
      if (!found) {
        for (int i = 0; i < size; i++) {
          docKey = (UrlContextKey)docs.elementAt(i);
          if (docKey.getUrl() != null) {
            if (docKey.getUrl().sameFile(url)) {
              doc = docKey.getContext();
              found = true;
              break;
            }
          }
        }
      }
      
      if (found) {
        // The document is already registered: report it as ready
        fireEvent(new CommandEvent(new DocumentRequest(url, doc, doPushHistory), 8, url.getRef()));
        return;
      }
    }
    // The request carries a null document, so the loader fetches the document itself.
    startLoader(new DocumentRequest(url, null, doPushHistory));
  }

/**
*  Loads a document into the DocumentManager's cache, or
*  links to a matching document if one exists.
*  @param str A String containing a URL specifying the document
*  to be loaded.
*  @param doPushHistory Whether the current topic goes on the back history.
*/

  public final synchronized void loadDocument(String str, boolean doPushHistory) {
    ChipController.debugLog("\n\n\nDocumentManager::loadDocument (" + str + ")");
    
    URL resolvedURL = resolveUrl(str);
    if (resolvedURL != null) {
    	loadDocument(resolvedURL, doPushHistory);
	}
	else {
		// Code 9 is DOCUMENT_ERROR, carrying the unresolved string.
		fireEvent(new CommandEvent(this, 9, str));
	}
  }

/**
*  Creates a new DocumentManager object with the supplied EventSink
*  as its listener.
*  @param listener An EventSink to receive dispatched Events from this
*                  DocumentManager.
*/
  public DocumentManager(EventSink listener) {
    this.listener = listener;
  }
}
