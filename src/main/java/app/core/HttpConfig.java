/*
 * A Properties subclass whose constructor takes a Defaults argument but does not use it.
 */
package app.core;

import arc.config.Properties;

public final class HttpConfig extends Properties
{
	// *** CONSTRUCTORS ***
	public HttpConfig(Defaults defaults) {
		super();
	}

}
