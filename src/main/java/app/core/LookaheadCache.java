package app.core;

/**
 * Where an XPathCompiler lookahead scan started and how far it read, kept so that a syntax error
 * can replay it to list the expected tokens.
 */
public final class LookaheadCache {
    public int index;
    public Token4 token;
    public int budget;
    public LookaheadCache next;
}
