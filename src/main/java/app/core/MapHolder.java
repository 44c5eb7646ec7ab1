package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The MapHolder allows data to be stored of any kind without it being 
 * converted to a string
 */
public final class MapHolder
{
	// *** MEMBER VARIABLES ***
	
	private Map map = new HashMap<String,Object>();

	// *** INSTANCE METHODS ***
	
	@Override
	public final Object clone() {
		// Adding or removing keys on the clone leaves this holder's map unchanged.
		MapHolder copy = new MapHolder();
		
		// Copy only the head map not the values
		copy.map = new HashMap<String,Object>(map);
		
		return(copy);
	}

}
