package app.core;

import java.util.Hashtable;

/**
 * Associates a command handler with the name and
 * namespace under which it was registered.
 */

final public class CommandWrapper {
	
	/**
	 * Namespace the command was registered in.
	 */
	public Namespace namespace;
	
	/**
	 * Hash table in which the command is registered.
	 */
	Hashtable table;
	
	/**
	 * The name with which the command was registered in the hash table.
	 */
	String name;
	
	boolean resolved;
	
	/**
	 * Reference to the command handler for the command.
	 */
	public Command command;
	
	public CommandHandle info;

	/**
	 * Package-private; callers fill in the fields after construction.
	 */
	CommandWrapper() {
	}
	
	/**
	 * This method is useful for debugging.  It pairs up the command's
	 * name with the name of the class implementing this command.
	 */
	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Wrapper for ");
		if (namespace != null) {
			buf.append(namespace.fullName);
			// Avoids doubling the separator for the global namespace: "::foo", not "::::foo".
			if (!namespace.fullName.equals("::")) {
				buf.append("::");
			}
		}
		// The name is shown only while a table is set.
		if (table != null) {
			buf.append(name);
		}
		buf.append(" -> ");
		// command must be non-null here.
		buf.append(command.getClass().getName());

		return buf.toString();
	}
}
