/*
 * Loads a LinkComponent's image on a new thread, which the constructor starts in the formatter's
 * thread group and then returns without waiting. run clears the owner's image, asks the host for
 * the image while holding the owner's lock, then waits on a MediaTracker outside the lock. It
 * stores the result, which is null on any failure, under the lock again and repaints the owner.
 */
import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;

/*
 *
 * Loads the image of a LinkComponent on its own thread.
 *
 */

public class ImageLoader implements Runnable {

    public LinkComponent owner;
    public String imageUrl;

    public final void run() {
	MediaTracker tracker = null;
	Image image = null;

	owner.image = null;

        synchronized(owner) {
            try {
		image = owner.page.getHost().loadImage(imageUrl);
		if (image != null) {
		    tracker = new MediaTracker(new Canvas());
		    tracker.addImage(image, 0);
		}
	    }
	    catch (Exception e) {
		ChipController.debugLog("Exception occured during image loading: " + e.getMessage());
		ChipController.printError(e);
		owner.image = null;
	    }
	}
	
	if (image != null && tracker != null) {
	    try {
		tracker.waitForAll(0);
		if (tracker.isErrorID(0))
		    image = null;
	    } catch (Exception e) {
		image = null;
	    }
	}
	
        synchronized(owner) {
	    owner.image = image;
	}
       
	owner.repaint();
    }
    
    public ImageLoader(LinkComponent owner, String imageUrl) {
	this.owner = owner;
	this.imageUrl = imageUrl;
	new Thread(owner.page.getRenderState().getThreadGroup(), this, "Loading image \"" + imageUrl + "\"").start();
    }
}
