/*
 * Base class for components parsed from XML elements. The constructor takes an id from a shared
 * counter and reads size and layout attributes. It then calls the overridable loadChildren, which
 * turns nested nodes into EventTrigger actions or into child components from ComponentFactory.
 * Subclasses supply a type name and a createElement factory, and they may lower getPriority or
 * narrow loadChildren to actions only. Because loadChildren runs inside this constructor, an
 * override executes before any subclass constructor body.
 */
package app.core;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public abstract class ComponentElement
{
  /**
   * Shared by every instance and advanced only through nextId, so ids stay distinct across
   * threads.
   */
  private static int idCounter = 0;

  /**
   * Null means no actions were found. addAction creates it lazily, and loadChildren and
   * loadActions reset it.
   */
  private Collection actions;
  private Collection children;

  /**
   * 0 for any or missing, 1 for horizontal and 2 for vertical. loadChildren reads it, so it must
   * be set before that call.
   */
  private int layout;
  private int width;


  public ComponentElement(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    // A null element leaves every field at its Java default, so getWidth returns 0 rather than -1,
    // and no id is consumed.
    if (element == null)
    {
      return;
    }

    final int id = nextId();

    final String name = element.selectValue("@title");
    final String style = element.selectValue("@style");
    final String activeStyle = element.selectValue("@active-style");


    children = null;

    final int row = element.getIntOrDefault("@row", -1);
    final int column = element.getIntOrDefault("@column", -1);
    width = element.getIntOrDefault("@width", -1);
    final int height = element.getIntOrDefault("@height", -1);

    final Margins margins = new Margins(element);

    String s;

    // a missing or unknown anchor falls back to the element's default
    if ((s = element.selectValue("@anchor")) == null
        || !s.equalsIgnoreCase("center")
        && !s.equalsIgnoreCase("northeast")
        && !s.equalsIgnoreCase("northwest")
        && !s.equalsIgnoreCase("north")
        && !s.equalsIgnoreCase("southeast")
        && !s.equalsIgnoreCase("southwest")
        && !s.equalsIgnoreCase("south")
        && !s.equalsIgnoreCase("east")
        && !s.equalsIgnoreCase("west"))
    {
      getPriority();
    }


    // Matching ignores case, so "Vertical" gives 2. An unrecognized value such as "grid" matches
    // no branch and leaves layout at its default 0.
    if ((s = element.selectValue("@layout")) == null)
    {
      layout = 0;
    }
    else if (s.equalsIgnoreCase("any")) layout = 0;
    else if (s.equalsIgnoreCase("horizontal")) layout = 1;
    else if (s.equalsIgnoreCase("vertical")) layout = 2;


    final String toolTipText = element.selectValue("@tip"); // tooltip

    final boolean allowResize = element.getBoolean("@resize", true);


    loadChildren(element);
  }


  public abstract String getTypeName();

  public abstract ComponentElement createElement(XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid;


  public final int getWidth()
  {
    return width;
  }


  /**
   * Default for components that do not override it; FieldElement returns 5, and LineElement and
   * PanelElement return 3.
   */
  public int getPriority()
  {
    return 9;
  }


  private void addAction(final EventTrigger trigger)
  {
    if (actions == null)
    {
      actions = new Vector();
    }

    actions.add(trigger);
  }


  /**
   * Post-increment, so the first component gets 0 and the next gets 1.
   */
  private synchronized static int nextId()
  {
    return idCounter++;
  }


  protected void loadChildren(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ComponentFactory.ExUnknownComponent,
    XmlDoc.ExInvalidPathSyntax,
    ExSyntaxError,
    XPath.ExInvalid
  {
    // Both collections are reset, so nothing from an earlier load survives, and an element without
    // nested nodes ends with both null.
    children = null;
    actions = null;

    Collection nodes;

    if ((nodes = element.children) != null && nodes.size() != 0)
    {
      for (final Iterator i = nodes.iterator(); i.hasNext();)
      {
        final XmlElement node = (XmlElement)i.next();

        // Nodes named action, in any letter case, become triggers and are not also built as
        // components.
        if (node.localName.equalsIgnoreCase("action"))
        {
          addAction(ActionFactory.createFromXml(node));

          continue;
        }

        final ComponentElement child = ComponentFactory.createComponent(node);


        if (children == null)
        {
          children = new Vector();
        }


        switch (layout)
        {
          case 1:
          {
            final int count = children.size();

            break;
          }
          case 2:
          {
            final int count = children.size();

            break;
          }
        }


        children.add(child);
      }
    }
  }


  protected final void loadActions(final XmlElement element) throws
    ActionFactory.ExUnknownAction,
    ExSyntaxError,
    XPath.ExInvalid
  {
    // Only actions is reset here. children stays as it was, which is null when an override of
    // loadChildren calls this, because the constructor cleared it first.
    actions = null;

    Collection nodes;

    if ((nodes = element.selectNodeList("action")) != null)
    {
      for (final Iterator i = nodes.iterator(); i.hasNext();)
      {
        final XmlElement node = (XmlElement)i.next();

        addAction(ActionFactory.createFromXml(node));
      }
    }
  }
}
