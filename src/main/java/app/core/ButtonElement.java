/*
 * Describes a button component built from an XML element. The base constructor reads the shared
 * layout attributes, and this class then looks for an image child and wraps it in an ImageElement.
 * Its loadChildren override keeps only action nodes, so nested non-action elements never become
 * child components.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class ButtonElement extends ComponentElement
{
  private ImageElement image;


  public ButtonElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    super(element);

    // The base constructor has already returned early for null, so a null element gives a button
    // with no image and no loaded actions.
    if (element == null)
    {
      return;
    }


    element.selectValue("style/active");
    element.selectValue("label");


    XmlElement imageNode;
    if ((imageNode = element.findOrCreateNode("image", false)) == null)
    {
      image = null;
    }
    else
    {
      image = new ImageElement(imageNode);

      image.getWidth();
    }
  }


  @Override
  public final ComponentElement createElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    return new ButtonElement(element);
  }


  @Override
  public final String getTypeName()
  {
    return "button";
  }


  /**
   * Runs from inside the base constructor, before this class's constructor body has set image.
   */
  @Override
  protected final void loadChildren(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ExSyntaxError,
    XPath.ExInvalid
  {
    loadActions(element);
  }
}
