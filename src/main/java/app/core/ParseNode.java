/*
 * A parse-tree node: a start and end offset, its token and a link to its parent.
 */
package app.core;

public final class ParseNode {
    public int      startOffset;
    public Token    token;
    public int      endOffset;
    public ParseNode parent;
}
