import java.util.Vector;

/**
*  A Vector which does not permit growth beyond a certain size. Non-unique elements can be added.
*  An attempt to add a new element to a BoundedVector which has reached its capacity will automatically dispose of the oldest element.<br>
**/

public class BoundedVector extends Vector 
{
  public int capacity;
  /**
  * Adds an element, first removing the oldest one if this BoundedVector is full.
  * @param o The element to add
  **/
  final public void addBounded(Object o) 
  {
    // Capacity must be at least 1: with 0, firstElement() on the empty vector throws
    // NoSuchElementException. The oldest entry is at index 0, so removeElement drops that entry.
    if (size() == capacity) 
    removeElement(firstElement());
    addElement(o);
  }
  /**
  * Constructs a BoundedVector of a certain capacity, which adds vector elements to itself until it is full. After it is full, adding another element will result in removing one element.
  * @param capacity A fixed size for this BoundedVector
 **/
  public BoundedVector(int capacity)
  {
    // 10 is only the initial storage; the bound is capacity.
    super(10);
    this.capacity=capacity;
  }
}
