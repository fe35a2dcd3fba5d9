/*
 * Whenever any watched property changes, copies the port B field's value into the model's port B
 * input, then fires a MemoryEvent with code 1 through the view.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PortBHandler implements PropertyChangeListener
{
  public ParallelPortsView owner;
  
  public PortBHandler(ParallelPortsView owner)
  {
    this.owner = owner;
  }
  
  public final void propertyChange(PropertyChangeEvent event)
  {
    owner.getModel().setPortBInput(owner.portB.getValue());
    owner.fireChange(new MemoryEvent(owner, 1));
  }
}
