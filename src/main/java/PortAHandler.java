import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Copies Port A's output value into the model and notifies the owner's listeners.
 */
public class PortAHandler implements PropertyChangeListener {

    public ParallelPortsView owner;

    /**
     * @param owner owning parallel ports panel
     */
    public PortAHandler(ParallelPortsView owner) {
        this.owner = owner;
    }

    /**
     * Set the model's Port A value from the panel and fire a change.
     *
     * @param evt property change event
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts to every property change from the panel, whatever its name. It copies Port A's
        // value and then notifies the memory listeners.
        owner.getModel().setPortAInput(owner.portA.getValue());
        owner.fireChange(new MemoryEvent(owner, 0));
    }
}
