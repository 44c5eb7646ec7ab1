package app.core;

import arc.config.Properties;

public final class ImapConfig extends Properties
{
	// *** CONSTRUCTORS ***
	public ImapConfig(Defaults defaults) {
		// Only the no-argument Properties constructor runs; the defaults are not passed on.
		super();

	}
	
}
