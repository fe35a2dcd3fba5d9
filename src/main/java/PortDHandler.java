/*
 * Whenever any watched property changes, copies the port D field's value into the model's port D
 * input, then fires a MemoryEvent with code 5 through the view.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PortDHandler implements PropertyChangeListener
{
  public ParallelPortsView owner;
  
  public PortDHandler(ParallelPortsView owner)
  {
    this.owner = owner;
  }
  
  public final void propertyChange(PropertyChangeEvent event)
  {
    owner.getModel().setPortDInput(owner.portD.getValue());
    owner.fireChange(new MemoryEvent(owner, 5));
  }
}
