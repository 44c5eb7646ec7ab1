/*
 * Action factory whose createAction turns the given XmlElement into a new LinkAction and returns
 * it as an EventTrigger.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class BodyFactory extends ActionFactory {
  @Override
public final EventTrigger createAction(XmlElement w) throws ExSyntaxError, XPath.ExInvalid {
    return new LinkAction(w);
  }
}
