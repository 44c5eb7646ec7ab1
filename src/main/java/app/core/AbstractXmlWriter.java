/*
 * Serializes XML as text, sending all output through the subclass's writeRaw. Two paths share one
 * stack of open element tags. writeNode walks an XmlElement tree recursively, while startElement,
 * writeStart, writeElement and endElement build the output event by event. Before writing a
 * prefixed tag name, writeNamespace searches that stack and adds an xmlns declaration only when no
 * open ancestor already uses or declares the prefix. Each startElement or writeStart must later be
 * matched by endElement, or by closeAll, which closes whatever is still open.
 */
package app.core;

import java.util.ArrayList;
import java.util.Stack;

public abstract class AbstractXmlWriter extends ElementWriter implements TextSink {

    /**
     * Holds the tags of elements whose start tag is written but not yet closed, innermost on top.
     * isPrefixDeclared scans it, and writeEnd pops it to learn which name to close.
     */
    private Stack openElements = new Stack();
    public String version;
    private boolean indenting;
    
    public void writeDeclaration(String version, String encoding) {
        writeRaw("<?xml version=\"" + version + "\" encoding=\"" + encoding + "\" ?>\n");
    }
    
    @Override
    public final void writeNode(XmlElement node, boolean writeChildren)  {
        writeNode(node, null, writeChildren);
    }
    
    @Override
    public final void writeNode(XmlElement node, ElementDefinition vElementContext, boolean writeChildren) {
        writeNode(node, vElementContext, writeChildren, null);
    }
    
    /**
     * Writes one element with its attributes, namespace declarations and text, then each child by
     * recursion. vElementContext may be null; when present it supplies per-attribute and per-child
     * definitions. For example, a node p:a with a child p:b writes xmlns:p on the parent only,
     * because the parent's tag is on the stack while the child's writeNamespace runs.
     */
    @Override
    public final void writeNode(XmlElement node, ElementDefinition vElementContext, boolean writeChildren, ContentRewriter contentRewriter) {
        ElementTag vStartTag = null;
        
        String elementValue = node.getValueWith(vElementContext);
        String namespaceDeclarations[] = node.getValuesWith(vElementContext);
        
        // An element counts as having content when it has a child list, even an empty one, or a
        // non-null value. Only an element with neither is written self-closing with '/>'.
        boolean hasChildren = node.children != null || elementValue != null;
        // When writeChildren is false, the element's own tags are skipped and only its children
        // appear. No tag is pushed then, so the children cannot rely on this element for namespace
        // declarations.
        if (writeChildren) {
            writeRaw("<");
            String name = node.qualifiedName;
            writeRaw(name);
            vStartTag = new ElementTag(name, node.attributes);
            writeNamespace(vStartTag);
            if (node.attributes != null) {
                for (Attribute vAtt : (ArrayList<Attribute>) node.attributes) {
                    writeRaw(" ");
                    writeRaw(vAtt.qualifiedName);
                    writeRaw("=\"");
                    String val = null;
                    AttributeContext ac = null;
                    if (vElementContext != null) {
                        ac = vElementContext.findAttribute(vAtt.localName);
                    }
                    
                    // With a rewriter present, every attribute takes the rewriter's attribute
                    // value. Otherwise the attribute formats itself, using the matching attribute
                    // definition when the element context has one.
                    if (contentRewriter != null) {
                        val = contentRewriter.getAttributeValue();
                    } else {
                        val = vAtt.formatValue(ac);
                    }
                    
                    writeText(val);
                    writeRaw("\"");
                }            
            }
            if (namespaceDeclarations != null) {
                for (int i=0; i < namespaceDeclarations.length; i+=2) {
                    String nsPrefix = namespaceDeclarations[i];
                    String nsUri = namespaceDeclarations[i+1];
                    // The declarations arrive as a flat array of prefix/URI pairs. A pair with a
                    // null URI is omitted. A prefix the node already carries as an attribute is
                    // skipped, so the same attribute name is not written twice.
                    if (nsUri == null) {
                        continue;
                    }
                    if (node.hasAttribute(nsPrefix)) {
                        continue;
                    }
                    writeRaw(" ");
                    writeRaw(nsPrefix);
                    writeRaw("=\"");
                    writeText(nsUri);
                    writeRaw("\"");
                }
            }
            
            if (hasChildren) {
                writeRaw(">");
                String content = elementValue;
                if (contentRewriter != null) {
                    content = contentRewriter.getElementText();
                }
                writeTextEscaped(content, true);
            }
            else {
                writeRaw("/>");
            }
        }
        
        if (node.children != null) {
            // Pushing the tag only while the children are written keeps the stack in step with the
            // elements that are actually open.
            if (vStartTag != null) {
                openElements.push(vStartTag);
            }
            for (XmlElement child : (ArrayList<XmlElement>) node.children) {     
                ElementDefinition vChildContext = null;
                if (vElementContext != null) {
                    vChildContext = vElementContext.findElement(child.localName);
                }
                writeNode(child, vChildContext, true, contentRewriter);
            }
            if (vStartTag != null) {
                openElements.pop();
            }
        }
        
        if (writeChildren && hasChildren) {
            writeRaw("</");
            String name = node.qualifiedName;
            writeRaw(name);
            writeRaw(">");
        }
    }
    
    @Override
    public final void startElement(String name, String[] atts) {
        writeStart(name, atts, true);
    }

    /**
     * Attributes come as a flat name/value array, and a pair with a null value is dropped
     * entirely. Names go out raw and values go out escaped, so {"id", "a<b", "x", null} yields
     * id="a&lt;b".
     */
    private void writeAttributes(String[] atts) {
        if (atts != null) {
            for (int i=0; i < atts.length; i+=2) {
                String attValue = atts[i+1];
                if (attValue != null) {
                    writeRaw(" ");
                    writeRaw(atts[i]);
                    writeRaw("=\"");
                    writeText(atts[i+1]);
                    writeRaw("\"");
                }
            }
        }
    }
    
    /**
     * The namespace check runs before the push. Pushing first would make the tag find its own
     * prefix on the stack and suppress its xmlns declaration. The pushed tag is what a later
     * endElement pops to write the matching close tag.
     */
    public final void writeStart(String tag, String[] atts, boolean lf) {
        ElementTag vStartTag = new ElementTag(tag, atts);
        
        writeRaw("<");
        writeRaw(vStartTag.qualifiedName);
        // write namespaces
        writeNamespace(vStartTag);
        openElements.push(vStartTag);
        writeAttributes(atts);
        writeRaw(">");
    }

    private boolean isPrefixDeclared(String prefix) {
        for (int i=0; i<openElements.size(); i++) {
            ElementTag vTag = (ElementTag)openElements.get(i);
            if (vTag.prefix != null && vTag.prefix.equals(prefix)) {
                return true;
            }
            if (vTag.declaresPrefix(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is written for an unprefixed tag, for a tag that declares its own prefix through an
     * xmlns: attribute, or when an open ancestor already binds the prefix. Otherwise the URI from
     * namespaceUriFor is written raw, without escaping.
     */
    private void writeNamespace(ElementTag vStartTag) {
        if (vStartTag.hasNoPrefix()) {
            return;
        }
        if (isPrefixDeclared(vStartTag.prefix)) {
            return;
        }
        String nsURI = namespaceUriFor(vStartTag.prefix);
        writeRaw(" xmlns:");
        writeRaw(vStartTag.prefix);
        writeRaw("=\"");
        writeRaw(nsURI);
        writeRaw("\"");
    }
    
    @Override
    public final void writeEmptyElement(String tag, String[] atts) {
        writeElement(tag, atts, null);
    }
    
    /**
     * With null content, the element is written self-closing and never pushed. With content, it is
     * opened, given escaped text and closed again, so either way the stack ends as it began.
     */
    @Override
    public final void writeElement(String tag, String[] atts, String content) {
        if (content == null) {
            ElementTag vStartTag = new ElementTag(tag, atts);
            writeRaw("<");
            writeRaw(vStartTag.qualifiedName);
            writeNamespace(vStartTag);
            writeAttributes(atts);
            writeRaw("/>");
        }
        else {
            writeStart(tag, atts, false);
            writeTextEscaped(content, true);
            writeEnd(false);
        }
    }

    /** 
     * Writes the text as it is, without escaping.
     */
    @Override
    public final void write(String s) {
        writeRaw(s);
    }
    
    public final void writeText(String s) {
        getVersion();
        XmlEscaper.escape(s, this);
    }
    
    @Override
    public final void writeCharacters(String s) {
        writeTextEscaped(s, true);
    }
    
    @Override
    public final void writeTextEscaped(String s, boolean escape) {
        if (s != null) {
            if (escape) {
                writeText(s);
            }
            else {
                writeRaw(s);
            }
        }
    }
    
    @Override
    public final void writeRawText(String s) {
        if (s != null) {
            writeRaw(s);
        }
    }
    
    @Override
    public final void endElement() {
        writeEnd(true);
    }

    /**
     * java.util.Stack throws EmptyStackException when nothing is open, so end calls must never
     * outnumber start calls.
     */
    private void writeEnd(boolean newline) {
        
        ElementTag vEndTag = (ElementTag)openElements.pop();
        writeRaw("</");
        writeRaw(vEndTag.qualifiedName);
        writeRaw(">");
    }
    
    public final void closeAll() {
        while (!openElements.empty()) {
            writeEnd(true);
        }
    }

    protected abstract void writeRaw(String s);
    
    @Override
    public void reset() {
        super.reset();
        openElements.clear();
    }
    
    
    public AbstractXmlWriter(String version) {
        this.version = version;
        indenting = false;
    }
}
