/**
 * Hides the tip window once TipWindow.delayMillis has passed.
 */
public final class DelayTask implements Runnable {
    //_______________________________________________________________________
    //                   public data

    // Reference to the tip window
    public final TipWindow target;

    //_______________________________________________________________________
    //                   Constructors

    /**
     * Creates the delay task
     */
    public DelayTask(final TipWindow target) {
        this.target = target;
    }

    /**
     * Sleeps for the specified time and hides the tip window
     * after this time is elapsed.
     */
    public final void run() {
        // Sleep
        try {
            Thread.sleep(TipWindow.delayMillis);
        } catch(final InterruptedException e) {
            // Interrupting the sleeping thread cancels the hide, and the window stays shown.
            return;
        }

        // Finally hide the window
        target.thread = null;
        target.hide();
    }
}
