/*
 * Component element whose type name is "text" and whose priority is 5. ComponentElement does the
 * construction, and createElement makes another TextNode from an XmlElement.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

// TextNode represents a <text>
public final class TextNode extends ComponentElement {
  public TextNode(XmlElement w) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    super(w);
    // getValue is called only for a non-null element.
    if (w != null) {
      w.getValue();
    }
  }

  @Override
  public final String getTypeName() {
    return "text";
  }

  @Override
  public final ComponentElement createElement(XmlElement w) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    return new TextNode(w);
  }

  @Override
  public final int getPriority() {
    return 5;
  }
}
