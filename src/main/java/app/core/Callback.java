package app.core;

public interface Callback {
	
	/**
	 * Receives the command line, an action string and a time value as a Tcl object.
	 */
	public void invoke(String commandLine, String action, TclObject tclTime);

}
