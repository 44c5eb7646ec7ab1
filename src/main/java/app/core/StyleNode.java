/*
 * Event trigger built from an XmlElement that also selects the element's "style" value during
 * construction.
 */
package app.core;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class StyleNode extends EventTrigger {
  public StyleNode(XmlElement w) throws ExSyntaxError, XPath.ExInvalid {
    super(w);
    w.selectValue("style");
  }
}
