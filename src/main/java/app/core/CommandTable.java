/*
 * Keeps commands in a TreeMap keyed by name, so names come back sorted. register refuses a name
 * already present, getCommand throws ExUnknownCommand for a missing name while findCommand returns
 * null, and getCommands hands out a read-only view.
 */
package app.core;

import arc.shell.ExUnknownCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class CommandTable implements CommandRegistry {
	private final Map commands = new TreeMap();
	
	public CommandTable() {
	}
	
	@Override
	public final Collection<String> getCommandNames() {
		// A fresh list, so callers can change it without touching the table.
		return new ArrayList(this.commands.keySet());
	}
	
	@Override
	public final Command2 getCommand(final String name) {
		final Command2 cmd;
		if ((cmd = (Command2)this.commands.get(name)) == null) {
			throw new ExUnknownCommand(name);
		}
		return cmd;
	}
	
	@Override
	public final Command2 findCommand(final String name) {
		return (Command2)this.commands.get(name);
	}
	
	@Override
	public final Map getCommands() {
		return Collections.unmodifiableMap((Map<?, ?>)this.commands);
	}
	
	public final void register(final String name, final Command2 cmd) {
		if (!this.commands.containsKey(name)) {
			this.commands.put(name, cmd);
			return;
		}
		throw new RuntimeException(String.format("Duplicate command '%s'.", name));
	}
}
