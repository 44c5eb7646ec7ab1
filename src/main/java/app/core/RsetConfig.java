package app.core;

import arc.config.Properties;

public final class RsetConfig extends Properties
{
	// *** CONSTRUCTORS ***
	public RsetConfig(Defaults defaults) {
		super();
	}

}
