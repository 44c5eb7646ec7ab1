/*
 * Builds an XmlElement tree by appending nodes under the current element, the top of a stack whose
 * bottom entry is the root; with an empty stack the root field serves as both root and current
 * node.
 */
package arc.xml;

import app.core.XmlElement;

import java.util.Collection;
import java.util.Stack;

public final class XmlDocMaker {
    public XmlElement root;
    public Stack stack;

    /**
     * Leaves both root and stack empty, so append throws ExNoRootNode until root is assigned.
     */
    public XmlDocMaker() {
        this.stack = new Stack<>();
        this.root = null;
    }

    public XmlDocMaker(String name) {
        this(new XmlElement(name));
    }

    private XmlDocMaker(XmlElement parent) {
        this.stack = new Stack<>();
        this.root = null;
        this.root = parent;
        this.stack.push(this.root);
    }

    public final XmlElement getRootNode() {
        return this.stack.isEmpty() ? this.root : (XmlElement) this.stack.firstElement();
    }

    public final XmlElement getCurrentNode() {
        return this.stack.isEmpty() ? this.root : (XmlElement) this.stack.peek();
    }

    public final void append(XmlElement node, boolean isEmbed) throws XmlDocMaker.ExNoRootNode {
        if (node == null) {
            return;
        }
        XmlElement current = getCurrentNode();
        if (current == null) {
            throw new XmlDocMaker.ExNoRootNode();
        }
        // Embedding adds node itself as a child; otherwise node only carries children, which are
        // added to the current element, e.g. appending a element a holding b and c without
        // embedding adds b and c but not a.
        if (isEmbed) {
            current.addChild(node);
            return;
        }
        Collection<XmlElement> children = node.children;
        if (children != null) {
            for (XmlElement child : children) {
                current.addChild(child);
            }
        }
    }

    /**
     * Thrown by append when there is no node to append to.
     */
    public static class ExNoRootNode extends Exception {
        public ExNoRootNode() {
            super("No root node");
        }
    }
}
