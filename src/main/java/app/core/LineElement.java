/*
 * Describes a line component of type "line" with priority 3. Everything else, including attribute
 * reading and the loading of actions and child components, comes from the base constructor.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class LineElement extends ComponentElement
{
  public LineElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    super(element);
  }


  @Override
  public final String getTypeName()
  {
    return "line";
  }


  @Override
  public final ComponentElement createElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    return new LineElement(element);
  }


  /**
   * Lower than the base default of 9; PanelElement uses the same value.
   */
  @Override
  public final int getPriority()
  {
    return 3;
  }
}
