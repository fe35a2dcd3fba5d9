import java.util.EventObject;

/**
 * Event carrying an address and a value. Both fields are public and mutable, so one listener in a
 * multicaster can change what later listeners receive.
 */
public class MemoryEvent extends EventObject {
  public int address;
  public int value;

  /** Setter for address */
  public final void setAddress(int newAddress) {
    address = newAddress;
  }

  /** Setter for value */
  public final void setValue(int newValue) {
    value = newValue;
  }

  /** Getter for address */
  public final int getAddress() {
    return address;
  }

  /** Getter for value */
  public final int getValue() {
    return value;
  }

  /** Constructor for a one-value event. 'source' indicates the source 
	* of the event. 'value' is used as both the address and the value 
	* of the event.
	*/
  public MemoryEvent(Object source, int value) {
    super(source);
    setAddress(value);
    setValue(value);
  }

  /** Constructor for a two-value event. 'source' indicates the source 
	* of the event. 'address' indicates the address to which the event 
	* applies. 'value' indicates the value of the event.
	*/
  public MemoryEvent(Object source, int address, int value) {
    super(source);
    setAddress(address);
    setValue(value);
  }
}
