/*
 * Callback contract invoked with a channel, variable name and flag bits; it may throw
 * TclException.
 */
package app.core;

import tcl.lang.TclException;

public interface EventListener {

	public abstract void onEvent(Interp interp, String channel, String varName, int flags)
	              throws TclException;

}
