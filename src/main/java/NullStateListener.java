public class NullStateListener implements MemoryListener {
	public void onMemoryEvent(MemoryEvent state) {
	}
}
