import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Adapter that forwards item state changes to the owning panel.
 */
public class LogToggleListener implements ItemListener {

    /**
     * The panel's log handler is private, so events go through its public static
     * dispatchItemEvent.
     */
    public ParallelPortsView owner;

    /**
     * @param owner owning parallel ports panel
     */
    public LogToggleListener(ParallelPortsView owner) {
        // Store the owning panel so events can call the outer helper.
        this.owner = owner;
    }

    /**
     * Forward item events to the panel's dispatcher.
     *
     * @param ie item event
     */
    public void itemStateChanged(ItemEvent ie) {
        // Forward the event to the outer dispatch helper.
        ParallelPortsView.dispatchItemEvent(owner, ie);
    }
}
