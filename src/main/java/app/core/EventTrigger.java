package app.core;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/** Class for defining the behaviour upon an event trigger.
 */
public class EventTrigger {

    /**
     * @param config DOM element configuration
     */
    public EventTrigger(XmlElement config) throws ExSyntaxError, XPath.ExInvalid {
        // The event attribute is optional; names match regardless of case, and click and entry
        // share one branch.
        String event = config.selectValue("@event");
        if (event != null) {
            if (event.equalsIgnoreCase("click") || event.equalsIgnoreCase("entry")) {

            } else if (event.equalsIgnoreCase("exit")) {

            }
        }
    }
}
