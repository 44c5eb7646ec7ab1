/*
 * Describes an image component of type "image" that keeps the default priority 9 and the default
 * child loading, so nested nodes can become actions or child components. ButtonElement builds one
 * from its image node.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class ImageElement extends ComponentElement
{
  public ImageElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    super(element);

    // A null element leaves the inherited fields at their defaults, as the base constructor does.
    if (element == null)
    {
      return;
    }


    element.selectValue("@source");
    element.selectValue("@rollover");
  }


  @Override
  public final ComponentElement createElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    return new ImageElement(element);
  }


  @Override
  public final String getTypeName()
  {
    return "image";
  }
}
