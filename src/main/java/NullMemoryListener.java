/**
 * Receives memory events and does nothing with any of them.
 */
public class NullMemoryListener implements MemoryListener {
	public void onMemoryEvent(MemoryEvent e) {
	}
}
