/**
 * DispatchRequest makes possible asyncronous dispatching of event-object-to-be-dispatched
 * request to its respective EventSink instance.
 * 
 * @usage [new DispatchRequest(...)]
 */
public class DispatchRequest {
	public EventSink handler;
	public Object argument;
	public DispatchRequest(EventSink handler, Object argument) {
		this.handler=handler;
		this.argument=argument;
		// Building the request is enough to queue it; dispatch runs later on the AWT event thread.
		java.awt.EventQueue.invokeLater(new DispatchTask(this));
	}
}
