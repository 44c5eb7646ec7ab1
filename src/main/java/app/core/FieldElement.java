/*
 * Describes a field component with priority 5. Its loadChildren override loads only action nodes,
 * so nested non-action elements are not built as child components.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class FieldElement extends ComponentElement
{
  @Override
  public final String getTypeName()
  {
    return "field";
  }

  @Override
  public final ComponentElement createElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    return new FieldElement(element);
  }


  @Override
  public final int getPriority()
  {
    return 5;
  }


  public FieldElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    super(element);

    // The base constructor has already returned early for null, leaving actions unloaded, so the
    // subclass reads are skipped as well.
    if (element == null)
    {
      return;
    }

    element.selectValue("label");
    element.selectValue("value");
  }


  /**
   * Called from the base constructor before this constructor's body runs, so it must not depend on
   * anything set there.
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
