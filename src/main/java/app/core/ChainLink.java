/*
 * Mutable singly linked node carrying a Token, a count and an index.
 */
package app.core;

public final class ChainLink {
    public Token value;
    public int count;
    public int index;
    public ChainLink next;
   
}
