/*
 * A Properties subclass whose constructor takes a Defaults argument but does not use it.
 */
package app.core;

import arc.config.Properties;

public final class FtpConfig extends Properties
{
	// *** CONSTRUCTORS ***
	public FtpConfig(Defaults defaults) {
		super();
	}

}
