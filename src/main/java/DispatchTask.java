/**
 * Delivers a queued request's argument to its handler's dispatch method when run.
 */
public final class DispatchTask implements Runnable {
	public final DispatchRequest owner;
	public DispatchTask(DispatchRequest request) {
		owner=request;
	}
	public final void run() {
		owner.handler.dispatch(owner.argument);
	}
}
