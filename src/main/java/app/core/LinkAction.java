/*
 * An EventTrigger built from an XML element that also reads a "to" value and a "new" flag
 * defaulting to false.
 */
package app.core;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class LinkAction extends EventTrigger
{
  public LinkAction(final XmlElement element) throws
    ExSyntaxError,
    XPath.ExInvalid
  {
    super(element);

    element.selectValue("to");
    element.getBoolean("new", false);
  }
}
