package app.core;

/**
 * Event handler that evaluates a socket callback script,
 * e.g. for a connection accepted on a server socket.
 */
final public class SocketEventHandler extends EventHandlerBase {
	// this event object
	// when invoked evaluates the callback
	
	// interpreter in which the callback is evaluated
	private Interp interp;
	// callback script with its arguments appended
	private TclObject script;
	
	
	public SocketEventHandler(Interp interp, TclObject callback, 
			    String channel, String address, int port) {
		this.interp = interp;
		
		// build callback script
		script = TclObjectUtil.fromString(callback.toString());
		
		// build callback command script for tcl callback
		// append channel name, socket address, port arguments to script
		String argString = " "+channel+" "+address+" "+port;
		TclObjectUtil.appendString(script, argString);
	}
	

	@Override
	public final int handleEvent(int event) {
		// Handled when event is 0, has bit 8 set, or is -1 or -3 (both give -3 once bit 2 is
		// masked off); anything else returns 0.
		if (!((event == 0) ||
		      (event & 8) == 8 ||
		      (event & ~2) == -3)) {
		  System.out.println("Event type: "+event);
		  return 0;
		}
	        try {
		    // Script errors are printed and swallowed; the event still counts as handled.
		    interp.eval(script, 131072);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	
		return 1;
	}

}
