/*
 * A serializable token that links to the next token, with a kind, its text and a start line and
 * column.
 */
package app.core;

import java.io.Serializable;

public final class Token2 implements Serializable 
{
	public int kind;
	public int beginLine;
	public int beginColumn;
	public String image;
	public Token2 next;

	public Token2() 
	{
		super();
	}

	private Token2(final int k, final String i) 
	{
		super();
		kind = k;
		image = i;
	}

	@Override
	public final String toString() 
	{
		// Returns the token text, which may be null.
		return image;
	}

	public static Token2 create(final int kind, final String image)
	{
		return new Token2(kind, image);
	}
}
