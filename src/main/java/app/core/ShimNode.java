/*
 * Component element whose type name is "shim" and whose priority is 3. Construction is left to
 * ComponentElement, and createElement builds another ShimNode from an XmlElement.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

// ShimNode represents a <shim>
public final class ShimNode extends ComponentElement {
  public ShimNode(XmlElement w) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    super(w);
  }

  @Override
  public final String getTypeName() {
    return "shim";
  }

  @Override
  public final ComponentElement createElement(XmlElement w) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    return new ShimNode(w);
  }

  @Override
  public final int getPriority() {
    return 3;
  }
}
