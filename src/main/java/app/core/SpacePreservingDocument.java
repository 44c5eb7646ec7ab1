/*
 * Wraps another document tree so that its nodes are seen through ScopedNode wrappers owned by this
 * tree, and records whether whitespace is to be preserved. Id lookups are forwarded to the source
 * and their results wrapped again. Emptiness, axis iteration and attribute names come straight
 * from the source.
 */
package app.core;

import java.util.Iterator;

public final class SpacePreservingDocument extends TreeInfo {
	NamespaceMap spec;
	boolean preserveSpace;
	boolean detached;
	private DocumentSource source;
	
	public SpacePreservingDocument(DocumentSource source, NamespaceMap spec) {
		super(source.getModel());
		ScopedNode newNode;
		NodeInfo node2;
		
		// The source root is wrapped with this tree as owner and becomes this tree's root.
		node2 = source.getRoot();
		newNode = ScopedNode.wrap(node2, this, null);
		setRoot(newNode);
		this.spec = spec;
		this.source = source;
		// For an ordinary source, space is preserved when any element reached on axis 4 from the
		// root has xml:space set to preserve; the scan stops at the first such element. A
		// TextDocument reports its own setting.
		if(!(source instanceof TextDocument)) {
			NodeCursor nodeCursor4 = source.getRoot().iterateAxis((byte)4, AxisType.ELEMENT);
			boolean flag = false;
			NodeInfo node;
			while((node = nodeCursor4.next()) != null) {
				String s1 = node.getAttributeValue("http://www.w3.org/XML/1998/namespace", "space");
				if(!"preserve".equals(s1))
					continue;
				flag = true;
				break;
			}
			preserveSpace = flag;
		} else {
			preserveSpace = ((TextDocument)source).isPreserved();
		}
		// For an empty source, every element on that axis is visited and passed to skipItem.
		if(source.isEmpty()) {
			NodeCursor cursor = source.getRoot().iterateAxis((byte)4, AxisType.ELEMENT);
			NodeInfo nodeinfo10;
			while((nodeinfo10 = cursor.next()) != null)
				nodeinfo10.skipItem();
		}
		detached = false;
	}
	
	public final ScopedNode wrapNode(NodeInfo node) {
		return ScopedNode.wrap(node, this, null);
	}
	
	@Override
	public final boolean isEmpty() {
		return source.isEmpty();
	}
	
	@Override
	public final NodeInfo lookupById(String id, boolean isRoot) {
		NodeInfo node;
		// Wrapping the found node keeps results inside this tree; an unknown id gives null.
		if((node = source.lookupById(id, false)) == null)
			return null;
		else
			return ScopedNode.wrap(node, this, null);
	}
	
	@Override
	public final Iterator iterateAxis() {
		return source.iterateAxis();
	}
	
	@Override
	public final String[] getAttributeNames(String s) {
		return source.getAttributeNames(s);
	}	
}
