/*
 * A Properties subclass whose constructor takes a Defaults argument but does not use it.
 */
package app.core;

import arc.config.Properties;

public final class PopConfig extends Properties
{
	// *** CONSTRUCTORS ***
	public PopConfig(Defaults defaults) {
		super();
	}
	
}
