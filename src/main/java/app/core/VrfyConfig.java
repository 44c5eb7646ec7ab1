package app.core;

import arc.config.Properties;

public final class VrfyConfig extends Properties
{
	// *** CONSTRUCTORS ***
	public VrfyConfig(Defaults defaults) {
		super();
	}

}
