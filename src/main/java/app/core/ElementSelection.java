/*
 * Pairs an XmlElement with a selector string, as built by resolveSelection.
 */
package app.core;

public final class ElementSelection {
    public XmlElement element;
    public String selector;
    
    public ElementSelection(XmlElement element, String selector){
        this.element = element;
        this.selector = selector;
    }
  
}
