package app.core;

import java.util.Iterator;

/**
 * Looks up the namespace URI bound to a prefix; the empty prefix stands for the default namespace.
 */
public interface NamespaceLookup {

	String lookup(String prefix, boolean includeDefault);

	/**
	 * The prefixes that are bound.
	 */
	Iterator keys();
}
