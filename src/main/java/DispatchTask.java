public final class DispatchTask implements Runnable {
	public final DispatchRequest owner;
	public DispatchTask(DispatchRequest d) {
		owner=d;
	}
	public final void run() {
		owner.handler.dispatch(owner.argument);
	}
}
