/*
 * Supplies replacement attribute and element text that writeNode uses when given one.
 */
package app.core;

public interface ContentRewriter {

    public String getAttributeValue();
    public String getElementText();
    
}
