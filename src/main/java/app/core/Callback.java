package app.core;

import tcl.lang.TclObject;

public interface Callback {
	
	/**
	 * Receives a variable's name, its array index (null for a scalar) and its value before the write.
	 */
	public void invoke(String name, String index, TclObject oldValue);

}
