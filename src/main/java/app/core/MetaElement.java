/*
 * Describes a component of type "meta" that ignores the element it is given.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class MetaElement extends ComponentElement
{
  public MetaElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    // Passing null makes the base constructor return at once. No id is taken, no attributes are
    // read and no actions or children are loaded, so width is 0.
    super(null);
  }


  @Override
  public final String getTypeName()
  {
    return "meta";
  }


  @Override
  public final ComponentElement createElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    return new MetaElement(element);
  }
}
