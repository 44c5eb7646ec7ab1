/*
 * Orders object keys for output: "$" in any case sorts after everything, two "@" keys compare by
 * the name after "@", and all other pairs use plain String order.
 */
package app.core;

import java.util.Comparator;

final class KeyOrderComparator implements Comparator<String>
{
	// *** CONSTRUCTORS ***

	KeyOrderComparator() {
	}

	// ** INSTANCE METHODS *** 

	@Override
	public int compare(String o1, String o2)
	{
		String left = (String)o1;
		String right = (String)o2;
		
		// The text content key "$" is always placed last
		if(left.equalsIgnoreCase("$") || right.equalsIgnoreCase("$")) {
			if(left.equalsIgnoreCase("$") && right.equalsIgnoreCase("$"))
				return(0);
			
			if(left.equalsIgnoreCase("$"))
				return(1);
			else if(right.equalsIgnoreCase("$"))
				return(-1);
		}
				
		// Attributes are positioned by name
		if(left.startsWith("@") || right.startsWith("@")) {
			if(left.startsWith("@") && right.startsWith("@"))
				return(left.substring(1).compareTo(right.substring(1)));
			
			// Only a bare "@" is moved here; for "@b" against "a" neither branch fires, and the
			// final compareTo puts "@b" first because '@' sorts before letters.
			if(left.equalsIgnoreCase("@"))
				return(-1);
			else if(right.equalsIgnoreCase("@"))
				return(1);
		}
		
		return(left.compareTo(right));
	}
	
}
