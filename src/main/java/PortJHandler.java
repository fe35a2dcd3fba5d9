/*
 * Whenever any watched property changes, copies the port J field's value into the model's port J
 * input, then fires a MemoryEvent with code 40 through the view.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PortJHandler implements PropertyChangeListener
{
  public ParallelPortsView owner;
  
  public PortJHandler(ParallelPortsView owner)
  {
    this.owner = owner;
  }
  
  public final void propertyChange(PropertyChangeEvent event)
  {
    owner.getModel().setPortJInput(owner.portJ.getValue());
    owner.fireChange(new MemoryEvent(owner, 40));
  }
}
