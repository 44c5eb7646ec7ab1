/*
 * Lets a for-each loop walk a string's Unicode code points, and each iterator() call returns a new
 * cursor starting at the beginning.
 */
package app.core;

import java.util.Iterator;

final class CodePointIterable implements Iterable<Integer>
{
	// *** MEMBER VARIABLES ***
	
	final String source;
	
	// *** CONSTRUCTORS ***
	CodePointIterable(String source) {
		this.source = source;
	}
	
	@Override
	public final Iterator<Integer> iterator() {
		return(new CodePointIterator(this));
	}

}
