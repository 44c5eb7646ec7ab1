/*
 * Walks the wrapped string one code point at a time, so a surrogate pair comes back as a single
 * value.
 */
package app.core;

import java.util.Iterator;

final class CodePointIterator implements Iterator<Integer>
{
	// *** MEMBER VARIABLES ***
	
	private int index;
	private int length;
	private CodePointIterable source;

	// *** CONSTRUCTORS ***
	
	CodePointIterator(CodePointIterable source) {
		this.source = source;
		index = 0;
		// The length is counted in chars, not code points, and is read once.
		length = source.source.length();
	}
	
	@Override
	public final boolean hasNext() {
		if(index < length)
			return(true);
		return(false);
	}

	@Override
	public final Integer next() {
		int codepoint = source.source.codePointAt(index);
		// Advances by one or two chars: for "a" followed by one supplementary character, index
		// goes 0, 1, 3 and hasNext then reports false.
		index += Character.charCount(codepoint);
		
		return(codepoint);
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}

}
