import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
*  A simple Serializable bean that holds the state of the help browser.
*  @see HelpViewerFrame
*/
public class HelpState
implements Serializable {
/** The URL of the current  Topic */
    public String helpTopic = new String();
/** Specifies whether this state uses its own browser window instead of the shared one.*/
    public boolean separateWindow = false;
/** The URL of the Index Topic */
    public String indexTopic = new String();
/** The URL of the Table-of-Contents Topic */
    public String contentsTopicUrl = new String();
/** A PropertyChangeSupport that "fires" Property change Events */
    public PropertyChangeSupport changes = new PropertyChangeSupport(this);
/** A HelpViewerFrame serving the appropriate page. */
    public transient HelpViewerFrame frame;
/** A HelpViewerFrame with the shared browsing context. */
    public static transient HelpViewerFrame sharedFrame;

/**
*  Creates a new help frame, if there isn't one already there, and sets
*  this HelpViewerFrame according to the values stored in the currently selected
*  state object.
*/
    public final synchronized void show() {
        // The default empty string is not null, so show() goes ahead with an empty topic.
        if (helpTopic == null) {
            return;
        }
        boolean cached;
        // A separate window uses this state's own frame. Otherwise the static sharedFrame is
        // reused by every HelpState.
        if (separateWindow  ) {
            cached = true;
            // frame is transient, so after deserialization it is null and a new frame is created
            // here.
            if (frame == null) {
                // cached is false only for a frame created by this call; loadUrl receives that
                // flag.
                cached = false;
                frame = new HelpViewerFrame();
            }
            if (!frame.isVisible()) {
                frame.setVisible(true);
            }
            // Holding the frame's lock keeps the three calls together against other code
            // synchronized on the same frame.
            synchronized (frame) {
                frame.setIndexUrl(getIndexTopic());
                frame.setContentsUrl(getContentsTopicUrl());
                frame.loadUrl(helpTopic, cached);
            }
        }
        else {
            cached = true;
            if (sharedFrame == null) {
                cached = false;
                sharedFrame = new HelpViewerFrame();
            }
            if (!sharedFrame.isVisible()) {
                sharedFrame.setVisible(true);
            }
            synchronized (sharedFrame) {
                sharedFrame.setIndexUrl(getIndexTopic());
                sharedFrame.setContentsUrl(getContentsTopicUrl());
                sharedFrame.loadUrl(helpTopic, cached);
            }
        }
    }

/**
*  Returns the URL of the Topic at the top of the Table-of-Contents.
*  @return the URL of the Topic at the top of the Table-of-Contents.
*/
    public final String getContentsTopicUrl() {
        return contentsTopicUrl;
    }

/**
*  Sets the URL of the Topic at the top of the Table-of-Contents.
*  @param url The URL of the Topic at the top of the Table-of-Contents.
*/
    public final void setContentsTopicUrl(String url) {
        // old stays null when there was no previous value.
        String old = null;
        if (contentsTopicUrl != null) {
            old = contentsTopicUrl;
        }
        contentsTopicUrl = url;
        // PropertyChangeSupport sends nothing when old and new are equal and non-null. Listeners
        // must use the exact name "contentsTopicURL".
        changes.firePropertyChange("contentsTopicURL", old, url);
    }

/**
*  Returns the URL of the Topic at the top of the Index.
*  @return the URL of the Topic at the top of the Index.
*/
    public final String getIndexTopic() {
        return indexTopic;
    }

/**
*  Sets the URL of the current help Topic.
*  @param url the URL of the current help Topic.
*/
    public final synchronized void setHelpTopic(String url) {
        String old = null;
        if (helpTopic != null) {
            old = helpTopic;
        }
        helpTopic = url;
        // Listeners receive the value through the name "helpTopic".
        changes.firePropertyChange("helpTopic", old, helpTopic);
    }

/**
*  Creates a new HelpState with empty topic URLs.
*/
    public HelpState() {
    }
}
