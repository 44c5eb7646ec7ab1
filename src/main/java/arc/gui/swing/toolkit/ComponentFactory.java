/*
 * Builds GUI components from XML elements by their local name. Each registered ComponentElement
 * serves as a prototype keyed by its getTypeName, and createComponent calls createElement on the
 * matching prototype with the element. The registry is filled once, when the class loads.
 */
package arc.gui.swing.toolkit;

import app.core.BoxNode;
import app.core.ComponentElement;
import app.core.ListNode;
import app.core.ImageElement;
import app.core.ButtonElement;
import app.core.PanelElement;
import app.core.LabelNode;
import app.core.ShimNode;
import app.core.TextNode;
import app.core.WindowNode;
import app.core.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.HashMap;
import java.util.Map;

public final class ComponentFactory
{
    //---------------------------------
    //  CLASS members
    //---------------------------------
    public static ComponentElement createComponent(
            XmlElement eval_environment)
            throws ActionFactory.ExUnknownAction,
                   ComponentFactory.ExUnknownComponent,
                   XmlDoc.ExInvalidPathSyntax,
                   ExSyntaxError,
                   XPath.ExInvalid
    {
        //  get the core instruction
        final ComponentElement result = (ComponentElement)registry.get(eval_environment.localName);
        // The lookup uses the element's local name, which must equal a prototype's getTypeName
        // exactly.
        if (result == null)
        {
            throw new ComponentFactory.ExUnknownComponent(eval_environment.localName);
        }

        //  create the fixed function from the instance xml provided
        return result.createElement(eval_environment);
    }

    /**
     * Synchronized; a second prototype reporting a type name already present throws ExExists and
     * leaves the first in place.
     */
    private synchronized static void register(
        ComponentElement factory)
        throws ComponentFactory.ExExists
    {
        if (registry.containsKey(factory.getTypeName()))
        {
            throw new ComponentFactory.ExExists(factory.getTypeName());
        }
        else
        {
            registry.put(factory.getTypeName(), factory);
        } 
    }

    /**
     * Declared before the static block because static initializers run in text order; placed below
     * it, register would meet a null map.
     */
    private static Map registry = new HashMap();

    static
    {
        // Prototypes are built with a null argument and used here only for their type name and
        // createElement; the first registration failure prints its stack trace and skips all later
        // ones.
        try {
        register(new WindowNode(null));
        register(new PanelElement(null));
        register(new LabelNode(null));
        register(new ShimNode(null));
        register(new ButtonElement(null));
        register(new TextNode(null));
        register(new ImageElement(null));
        register(new BoxNode(null));
        register(new ListNode(null));
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static class ExUnknownComponent extends Exception
    {
        public ExUnknownComponent(String name)
        {
            super("Unknown component: " + name);
        }
    }

    public static class ExExists extends Exception
    {
        public ExExists(String name)
        {
            super("Component already registered: " + name);
        }
    }
}
