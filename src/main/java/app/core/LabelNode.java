package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

// LabelNode represents a <label>
public final class LabelNode extends ComponentElement {
  public LabelNode(XmlElement w) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    super(w);
  }

  @Override
  public final String getTypeName() {
    return "label";
  }

  @Override
  public final ComponentElement createElement(XmlElement w) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    return new LabelNode(w);
  }
}
