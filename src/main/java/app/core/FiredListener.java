package app.core;

/**
 * Internal event to indicate event has fired
 */
final public class FiredListener implements EventListener {

	/**
	 * Nothing in this class resets it; a new listener is needed to detect another firing.
	 */
	public boolean fired;

	public FiredListener() {
		fired = false;
	}
	
	@Override
	public final void onEvent(Interp interp, String channel, String varName, int flags) {
		fired = true;
	}	
}
