package app.core;

import arc.config.Properties;

public final class StartTlsConfig extends Properties
{
	// *** CONSTRUCTORS ***
	public StartTlsConfig(Defaults defaults) {
		super();
	}

}
