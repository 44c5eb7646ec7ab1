/*
 * Lookup contract for named commands: a name list, strict and lenient lookup, and the whole
 * name-to-command map.
 */
package app.core;

import java.util.Collection;
import java.util.Map;

public interface CommandRegistry {
	Collection<String> getCommandNames();
	
	Command2 getCommand(final String p0);
	
	Command2 findCommand(final String p0);
	
	Map getCommands();
}
