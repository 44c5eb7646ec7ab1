/*
 * Maps action type names to factories and builds event triggers from XML: createFromXml reads the
 * element's type attribute, looks up the registered factory and hands the element to its
 * createAction. The registry is filled once, in a static block, when the class loads.
 */
package arc.gui.swing.toolkit;

import app.core.BodyFactory;
import app.core.StyleNodeFactory;
import app.core.EventTrigger;
import app.core.XmlElement;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.HashMap;
import java.util.Map;

public abstract class ActionFactory
{
    /**
     * Handle triggers.
     */
    public abstract EventTrigger createAction(
        XmlElement eval_environment)
        throws ExSyntaxError,
               XPath.ExInvalid;

    //---------------------------------
    //  CLASS members
    //---------------------------------
    public static EventTrigger createFromXml(
            XmlElement eval_environment)
            throws ActionFactory.ExUnknownAction,
                   ExSyntaxError,
                   XPath.ExInvalid
    {
        //  get the core instruction
        String instruction = eval_environment.selectValue("@type");

        //  pass on the XML to the function provider
        ActionFactory result = (ActionFactory)registry.get(instruction);
        // A type with no registered factory fails with ExUnknownAction instead of returning null.
        if (result == null)
        {
            throw new ActionFactory.ExUnknownAction(instruction);
        }

        //  create the fixed function from the instance xml provided
        return result.createAction(eval_environment);
    }

    /**
     * Synchronized, and rejects a name already present, so a type keeps its first factory.
     */
    private synchronized static void register(
        String           name,
        ActionFactory factory)
        throws ActionFactory.ExExists
    {
        if (registry.containsKey(name))
        {
            throw new ActionFactory.ExExists(name);
        }
        else
        {
            registry.put(name, factory);
        }
    }

    /**
     * Must stay above the static block, since static initializers run in text order and register
     * would otherwise find this field still null.
     */
    private static Map registry = new HashMap();

    static
    {
        // One try covers both registrations, so a failure prints its stack trace, skips the rest,
        // and leaves the class loaded with a partial registry.
        try
        {
        register("navigate", new BodyFactory());
        register("style", new StyleNodeFactory());
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static class ExUnknownAction extends Exception
    {
        public ExUnknownAction(String name)
        {
            super("Unknown action: " + name);
        }
    }

    public static class ExExists extends Exception
    {
        public ExExists(String name)
        {
            super("Action already registered: " + name);
        }
    }
}
