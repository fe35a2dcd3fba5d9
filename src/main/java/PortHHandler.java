/*
 * Whenever any watched property changes, copies the port H field's value into the model's port H
 * input, then fires a MemoryEvent with code 36 through the view.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PortHHandler implements PropertyChangeListener
{
  public ParallelPortsView owner;
  
  public PortHHandler(ParallelPortsView owner)
  {
    this.owner = owner;
  }

  public final void propertyChange(PropertyChangeEvent event)
  {
    owner.getModel().setPortHInput(owner.portH.getValue());
    owner.fireChange(new MemoryEvent(owner, 36));
  }
}
