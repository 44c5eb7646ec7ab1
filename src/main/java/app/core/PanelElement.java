/*
 * Describes a panel component of type "panel" with priority 3. It inherits the base child loading,
 * so nested action nodes become triggers and all other nodes become child components through
 * ComponentFactory.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class PanelElement extends ComponentElement
{
  public PanelElement(final XmlElement element) throws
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
    return "panel";
  }


  @Override
  public final ComponentElement createElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    return new PanelElement(element);
  }


  @Override
  public final int getPriority()
  {
    return 3;
  }
}
