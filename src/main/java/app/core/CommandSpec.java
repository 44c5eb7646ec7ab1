/*
 * Plain mutable holder for a command's name, argument array, label and item list, all set by the
 * constructor.
 */
package app.core;

import java.util.List;

public final class CommandSpec {
	public String name;
	public String[] args;
	public String label;
	public List items;
	
	public CommandSpec(final String name, final String[] args, final String label, final List items) {
		this.name = name;
		this.args = args;
		this.label = label;
		this.items = items;
	}
}
