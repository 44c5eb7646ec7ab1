/*
 * Base for writers that emit XML elements. Subclasses supply startElement, writeTextEscaped,
 * writeCharacters and endElement, and the other writes here are built from those calls. writeNode
 * walks an XmlElement tree: it opens and closes elements that have children and writes leaves as
 * simple elements, optionally guided by an ElementDefinition and a ContentRewriter. The many short
 * final methods are alternate names that forward to a few core writes, so a subclass changes
 * output by overriding the core ones. An element opened without its end stays open until a
 * matching endElement or pop, in nesting order.
 */
package app.core;

import arc.xml.XmlDocMaker;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class ElementWriter {
    public String version = "1.0";
    private Map properties = null;

    /**
     * Locale used by writeDate; a null value is passed on to DateType.formatDate as it is.
     */
    public Locale locale = null; 

    public final String getVersion() {
        return version;
    }

    /**
     * With withChildNodes false the node itself is skipped and each child is written whole, so
     * only the node's content appears; with true the node is written too. A node with children
     * becomes a start tag, its children and an end tag. A childless node goes through
     * writeSimpleElement with its value. A null node writes nothing.
     */
    public void writeNode(XmlElement eval, boolean withChildNodes)
        throws XmlDocMaker.ExNoRootNode {
        if (eval == null) return;

        if (!withChildNodes) {
            for (Iterator i = eval.children.iterator();
                i.hasNext();) {
                writeNode((XmlElement) i.next(), true);
            }

            return;
        }

        if (eval.hasChildren()) {
            startElement(eval.qualifiedName,
                eval.getAttributePairs());

            for (Iterator i = eval.children.iterator();
                i.hasNext();) {
                writeNode((XmlElement) i.next(), true);
            }

            endElement();
        } else {
            writeSimpleElement(eval.qualifiedName,
                eval.getAttributePairs(), eval.getValue());
        }
    }

    /**
     * The definition is ignored here; the output equals that of the two-argument writeNode.
     */
    public void writeNode(XmlElement eval, ElementDefinition def, boolean withChildNodes)
        throws XmlDocMaker.ExNoRootNode {
        writeNode(eval, withChildNodes);
    }

    /**
     * Like writeNode, but attributes come from getAttributePairsWith(def, rewriter), and a leaf's
     * text comes from rewriter.getElementText() rather than from the node's value, so rewriter
     * must be non-null whenever a leaf is reached. Each child gets the definition that
     * def.findElement returns for its qualified name, or null once def is null.
     */
    public void writeNode(XmlElement eval, ElementDefinition def, boolean withChildNodes,
        ContentRewriter rewriter) throws XmlDocMaker.ExNoRootNode {

        if (withChildNodes) {
            if (eval.hasChildren()) {
                startElement(eval.qualifiedName,
                    eval.getAttributePairsWith(def, rewriter));

                for (Iterator i = eval.children.iterator();
                    i.hasNext();) {
                    XmlElement next = (XmlElement) i.next();
                    ElementDefinition nextDef = def == null
                        ? null
                        : def.findElement(next.qualifiedName);

                    writeNode(next, nextDef, true, rewriter);
                }

                endElement();
            } else {
                writeSimpleElement(eval.qualifiedName,
                    eval.getAttributePairsWith(def, rewriter), rewriter.getElementText());
            }
        } else {
            // When the node itself is skipped, its children are written with the same def, not
            // with a looked-up child definition.
            for (Iterator i = eval.children.iterator();
                i.hasNext();) {
                writeNode((XmlElement) i.next(), def, true, rewriter);
            }
        }
    }

    public abstract void startElement(String name,
        String[] nspaceAttributePairs);

    /**
     * Writes a whole element: start, text and end.
     */
    public void writeElement(String name, String[] attrs, String content) {
        startElement(name, attrs);
        writeText(content);
        endElement();
    }

    /**
     * Every leaf written by writeNode and every typed write below passes through here, so
     * overriding this changes all of them together.
     */
    public void writeSimpleElement(String name, String[] attributes,
        String content) {

        writeElement(name, attributes, content);
    }

    /**
     * Write a name/value element, using the value's string form.
     */
    public final void writeValue(String tag, Object o) {
        String value = o == null ? null : o.toString();
        writeSimpleElement(tag, null, value);
    }

    /**
     * Uses the locale field as it is at the time of the call.
     */
    public final void writeDate(String name, Date date) {
        writeDate(name, date, locale);
    }

    private void writeDate(String name, Date date, Locale locale) {
        writeSimpleElement(name, null, date == null
            ? null : DateType.formatDate(date, locale));
    }

    public final void writeBoolean(String name, boolean flag) {
        writeSimpleElement(name, null, String.valueOf(flag));
    }

    public final void writeInt(String name, int value) {
        writeSimpleElement(name, null, String.valueOf(value));
    }

    public final void writeLong(String name, long value) {
        writeSimpleElement(name, null, String.valueOf(value));
    }

    /**
     * A null Long writes no element at all, unlike writeValue, which still writes an element for
     * null.
     */
    public final void writeLong(String name, Long value) {
        if (value == null) return;

        writeLong(name, value.longValue());
    }

    public final void writeFlag(String tag, String[] attrs, boolean value) {
        writeSimpleElement(tag, attrs, "true");
    }

    public final void writeLongElement(String tag, String[] attrs, long i) {
        writeSimpleElement(tag, attrs, String.valueOf(i));
    }

    /**
     * Writes only the start and the end, with no text call between them.
     */
    public void writeEmptyElement(String name, String[] attrs) {
        startElement(name, attrs);
        endElement();
    }

    /**
     * Text goes out escaped; write and writeRawText send it unescaped through the same abstract
     * method.
     */
    public void writeText(String text) {
        writeTextEscaped(text, true);
    }

    public abstract void writeTextEscaped(String content, boolean escape);

    public abstract void writeCharacters(String content);

    public abstract void endElement();

    /**
     * Non-final so subclasses can extend it; here it only drops the property map.
     */
    public void reset() {
        properties = null;
    }

    /**
     * Writes the text as it is.
     */
    public void write(String s) {
        writeTextEscaped(s, false);
    }

    public void writeRawText(String s) {
        write(s);
    }

    /**
     * No namespace table is kept: a prefix that no open element declares is bound to itself, so
     * the output still parses.
     */
    protected String namespaceUriFor(String prefix) {
        return prefix;
    }

    /**
     * Leaves the element open after its text; the caller must call endElement.
     */
    public final void startElement(String name, String[] attrs, String content) {
        startElement(name, attrs);
        writeTextEscaped(content, true);
    }

    /**
     * Non-final, unlike the other writeStart forms, so a subclass can override it.
     */
    public void writeStart(String name, String[] attrs, boolean lf) {
        startElement(name, attrs);
    }

    // The forms below are the names that callers use for the writes above.

    public final void writeStart(String name, String[] attrs) {
        startElement(name, attrs);
    }

    public final void writeStart(String name, String[] attrs, String content) {
        startElement(name, attrs, content);
    }

    public final void writeStartAttributes(String name, String[] attrs) {
        startElement(name, attrs);
    }

    public final void openElement(String name, String[] attrs) {
        startElement(name, attrs);
    }

    public final void push(String name, String[] attrs) {
        startElement(name, attrs);
    }

    /**
     * Opens the element only, with no text and no end tag, unlike the three-argument writeElement
     * forms.
     */
    public final void writeElement(String name, String[] attrs) {
        startElement(name, attrs);
    }

    /**
     * Closes the most recently opened element.
     */
    public final void pop() {
        endElement();
    }

    /**
     * Writes an empty element that carries the attributes.
     */
    public final void addPairs(String name, String[] attrs) {
        writeEmptyElement(name, attrs);
    }

    /**
     * An element holding the value's string form; a null value writes an empty element.
     */
    public final void writeElement(String name, String[] attrs, Object value) {
        writeElement(name, attrs, value == null ? null : value.toString());
    }

    /**
     * Same as writeLong: an element holding the decimal text of value.
     */
    public final void writeElement(String name, long value) {
        writeLong(name, value);
    }

    public final void add(String name, String[] attrs, String content) {
        writeElement(name, attrs, content);
    }

    public final void addElement(String name, String[] attrs, String content) {
        writeElement(name, attrs, content);
    }

    public final void addParameter(String name, String[] attrs, String content) {
        writeElement(name, attrs, content);
    }

    public final void addArgument(String name, String[] attrs, String content) {
        writeElement(name, attrs, content);
    }

    public final void writeField(String name, String[] attrs, String content) {
        writeElement(name, attrs, content);
    }

    public final void writeAttribute(String name, String[] attrs, String content) {
        writeElement(name, attrs, content);
    }

    public final void add(String name, Object value) {
        writeValue(name, value);
    }

    public final void addParameter(String name, Object value) {
        writeValue(name, value);
    }

    public final void addLong(String name, long value) {
        writeLong(name, value);
    }

    public final void writeLongAttribute(String name, long value) {
        writeLong(name, value);
    }

    public final void writeIntAttribute(String name, int value) {
        writeInt(name, value);
    }

    public final void writeBooleanAttribute(String name, boolean flag) {
        writeBoolean(name, flag);
    }

    public final void writeFlag(String name, boolean flag) {
        writeBoolean(name, flag);
    }

    public final void addFlag(String name, boolean flag) {
        writeBoolean(name, flag);
    }

    public final void setFlag(String name, boolean flag) {
        writeBoolean(name, flag);
    }

    public final void addBoolean(String name, boolean flag) {
        writeBoolean(name, flag);
    }

    public final void add(XmlElement node, boolean withChildNodes) {
        add(node, null, withChildNodes);
    }

    /**
     * As writeNode; a null node writes nothing.
     */
    public final void add(XmlElement node, ElementDefinition def, boolean withChildNodes) {
        if (node == null) {
            return;
        }
        // The checked ExNoRootNode is passed to Utils.raiseException and its result is thrown, so
        // callers of add need no throws clause.
        try {
            writeNode(node, def, withChildNodes);
        } catch (XmlDocMaker.ExNoRootNode e) {
            throw Utils.raiseException(e);
        }
    }

    /**
     * Delegates to Passthrough.identity for subclasses.
     */
    protected final String identity(String s) {
        return Passthrough.identity(s);
    }
}
