/*
 * A final Properties subclass that adds no fields, methods or constructors of its own.
 */
package app.core;

import arc.config.Properties;

public final class BaseConfig extends Properties
{
	
	
}
