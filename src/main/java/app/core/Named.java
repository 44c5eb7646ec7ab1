package app.core;

/**
 * Implemented by anything that can report a name through getName.
 */
public interface Named
{
	// *** INSTANCE METHODS ***
	
	public String getName();
}
