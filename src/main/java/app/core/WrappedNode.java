/*
 * Wraps a tree node together with an anchor node, so navigation from the wrapper produces further
 * wrappers that keep the same anchor and share one NodeHandler. wrap creates the first wrapper,
 * anchored at its own node, and configures the handler from the node's model; rebase, and withNode
 * through it, create every later wrapper. String values, type info and axes 3, 4 and 5 depend on
 * how the wrapped node compares with the anchor.
 */
package app.core;

import javax.xml.transform.SourceLocator;

public final class WrappedNode extends NodeBase {
	private NodeInfo anchor;
	
	public static WrappedNode wrap(NodeInfo node) {
		WrappedNode zy;
		Configuration1 config;
		NodeHandler hv2;
		// The node serves as its own anchor, and the handler's root is set from this first
		// wrapper's document root.
		zy = new WrappedNode(node, node);
		config = node.getModel();
		hv2 = new NodeHandler(config);
		hv2.setPolicy(config.options.getPolicy());
		hv2.enabled = true;
		zy.handler = hv2;
		hv2.setRoot(zy.getDocumentRoot());
		return zy;
	}
	
	private WrappedNode(NodeInfo node, NodeInfo anchor) {
		super(node, anchor.getDocumentRoot());
		this.anchor = anchor;
	}
	
	/**
	 * Every derived wrapper shares this wrapper's handler and anchor.
	 */
	private WrappedNode rebase(NodeInfo node) {
		WrappedNode zy = new WrappedNode(node, anchor);
		zy.handler = handler;
		return zy;
	}
	
	@Override
	public final CharSequence getStringValue() {
		// When the node matches the anchor, the anchor's own string value is used.
		return NodeUtils.sameNode(node, anchor) ? anchor.getStringValue() : node.getStringValue();
	}
	
	@Override
	public final NodeInfo getParent() {
		// The parent wrapper is built once and cached in the inherited field.
		if(parent == null) {
			NodeInfo p1;
			
			if((p1 = node.getParent()) == null)
				return null;
			parent = rebase(p1);
		}
		return parent;
	}
	
	@Override
	public final NodeInfo getDocumentRoot() {
		return super.getDocumentRoot();
	}
	
	@Override
	public final void emit(OutputSink2 emitter, int maxDepth, MessageHolder messages) {
		NodeUtils.emit(this, emitter, maxDepth, messages);
	}
	
	@Override
	public final ItemMetadata getTypeInfo() {
		// For the five listed kinds, the node's own type info is used. For other kinds it is used
		// only when the node matches the anchor; otherwise the anchor's string value is returned
		// as a StringValue.
		switch(getNodeKind()) {
		case 2:
		case 3:
		case 7:
		case 8:
		case 13:
			break;
		default:
			if(NodeUtils.sameNode(anchor, node)) 
				return node.getTypeInfo();
			return new StringValue(anchor.getStringValue());
		}
		return node.getTypeInfo();
	}
	
	@Override
	public final boolean isNilled() {
		return node.isNilled();
	}
	
	@Override
	public final boolean hasChildren() {
			return node.hasChildren();
	}
		
	@Override
	public final boolean isAttribute() {
		return node.isAttribute();
	}
	
	@Override
	public final String getPublicId() {
		return (node instanceof SourceLocator) ? node.getPublicId() : null;
	}
	
	@Override
	public final NodeCursor iterateAxis(byte axisid, NodeTest typeMask) {
		switch(getNodeKind()) {
		case 2:
		case 3:
		case 7:
		case 8:
		case 13:
			return super.iterateAxis(axisid, typeMask);
		}
		// The special cases below apply only when NodeUtils.sameNode reports a match that
		// isSameNode does not; otherwise the base class's iteration is used.
		if(node.isSameNode(anchor) || !NodeUtils.sameNode(node, anchor))
			return super.iterateAxis(axisid, typeMask);
		WrappedNode r;
		NodeCursor cursor;
		switch(axisid) {
		case 4:
		case 5:
			// Axes 4 and 5 use an AxisIterator, flagged when the axis is 5, and the result is
			// filtered by typeMask unless typeMask is a DocumentNode.
			cursor = new AxisIterator(this, axisid == 5, true);
			if(!(typeMask instanceof DocumentNode))
				cursor = new FilteredAxis(cursor, typeMask);
			return cursor;		
		case 3:
			r = this;
			// For axis 3, the result is the ancestor of the anchor whose parent is this node. When
			// the anchor is of kind 2 or 13 and sits directly under this node, found is null
			// instead.
			int anchorKind = anchor.getNodeKind();
			WrappedNode w1 = rebase(anchor);
			WrappedNode found;
			// Walk up from the anchor to the child of this node.
			if((anchorKind != 2 && anchorKind != 13) || !w1.getParent().isSameNode(r)) {
				while(true) {
					WrappedNode r2 = (WrappedNode)w1.getParent();
					// Reaching the top without meeting this node breaks the rule that the anchor
					// lies below it.
					if(r2 == null)
						throw new AssertionError();
					if(r2.isSameNode(r)) {
						found = w1;
						break;
					}
					w1 = r2;
				}
			} else
				found = null;
			return NodeSequence.of(found);
		default:
			return super.iterateAxis(axisid, typeMask);
		}
	}
	
	@Override
	protected final boolean matchesAnchor(NodeInfo nodeInfo) {
		NodeInfo anchor0;
		
		anchor0 = anchor;
		while(true) {			
			switch(nodeInfo.getNodeKind()) {
			case 2:
			case 13:
				nodeInfo = nodeInfo.getParent();
				continue;
			default:	
				return NodeUtils.sameNode(anchor0, nodeInfo) ? true: NodeUtils.sameNode(nodeInfo, anchor0);
			}	
		}
		
	}
	
	@Override
	protected final NodeBase withNode(NodeInfo node2) {
		return rebase(node2);
	}
}
