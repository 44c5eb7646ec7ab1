/*
 * A parse node that links to the next node and holds a kind, a token and a position.
 */
package app.core;

public final class ParseNode2
{
	public int kind;
	public Token2 token;
	public int position;
	public ParseNode2 next;
}
