package app.core;

/**
 * A token of an XPath, as XPathTokenManager reads it; next links the tokens read so far.
 */
public final class Token4 {
    public int kind;
    public int beginLine;
    public int beginColumn;
    public String image;
    public Token4 next;
}
