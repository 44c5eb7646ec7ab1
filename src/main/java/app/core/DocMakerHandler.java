package app.core;

import arc.xml.XmlDocMaker;

/**
 * Builds an XmlElement tree inside an XmlDocMaker. The element being written is the top of
 * the maker's stack.
 */
public final class DocMakerHandler extends ElementWriter {

	/**
	 * Wraps a maker with a root named "root".
	 */
	public DocMakerHandler() {
		this(new XmlDocMaker("root"));
	}

	/**
	 * Wrap a doc maker.
	 * @param maker The doc maker to use.
	 */

	public DocMakerHandler(XmlDocMaker maker) {
		this.maker = maker;
	}

	/**
	 * Append a tree of XML nodes to the current node in the document.
	 * @param node A tree of XML elements, or a single root node.
	 */

	@Override
	public final void writeNode(XmlElement node, boolean mustNotBeChanged) throws XmlDocMaker.ExNoRootNode {
		XmlDocMaker maker = this.maker;
		maker.append(node, mustNotBeChanged);
	}

	@Override
	public final void writeNode(XmlElement node, ElementDefinition definition,  boolean mustNotBeChanged, ContentRewriter rewriter) throws XmlDocMaker.ExNoRootNode {
		XmlDocMaker maker = this.maker;
		maker.append(node, mustNotBeChanged);
	}

	/**
	 * Start a new element. The element is appended to the document and made current.
	 * @param qualifiedElementName The name of the element to be added.
	 * @param qualifiedAttrNameValuePairs A list of String name, value pairs followed by String
	 * attribute name, attribute value, etc. Can be null, if there are no attributes to set. Attributes with a null value are skipped.
	 */

	@Override
	public final void startElement(String qualifiedElementName, String[] qualifiedAttrNameValuePairs) {
		XmlDocMaker maker = this.maker;
		String[] qualifiedAttrNameValuePairs2 = qualifiedAttrNameValuePairs;
		String qualifiedElementName2 = qualifiedElementName;
		XmlElement newNode = new XmlElement(qualifiedElementName2);
		if (qualifiedAttrNameValuePairs2 != null) {
			String attrName = null;
			String attrValue = null;
			// Pairs are read two at a time. An odd-length array fails on its last name: for
			// {"a","1","b"} the AssertionError names "b".
			for (int i = 0; i < qualifiedAttrNameValuePairs2.length; i += 2) {
				attrName = qualifiedAttrNameValuePairs2[i];
				if (i + 1 >= qualifiedAttrNameValuePairs2.length) {
					throw new java.lang.AssertionError("Missing attribute value for attribute name: " + attrName);
				}
				attrValue = qualifiedAttrNameValuePairs2[i + 1];
				// A null value skips the attribute, but the pair is still consumed.
				if (attrValue != null) {
					Attribute a = new Attribute(attrName, attrValue);
					newNode.addAttribute(a);
				}
			}
		}
		// The node is attached to the current element before it is pushed, so elements started
		// later nest under it.
		XmlElement parent = maker.getCurrentNode();
		if (parent != null) {
			parent.addChild(newNode);
		}
		// The first element started on an empty stack becomes the root.
		if (maker.stack.isEmpty()) {
			maker.root = newNode;
		}
		maker.stack.push(newNode);
	}

	/**
	 * Set the value on the current node.
	 * @param text The text to set, without any modification or quotes.
	 * @param rawMode Ignored.
	 */

	@Override
	public final void writeTextEscaped(String text, boolean rawMode) {
		XmlDocMaker maker = this.maker;
		String text2 = text;
		XmlElement node = maker.getCurrentNode();
		// Replaces the current value, where appendText concatenates. There must be a current
		// element.
		node.value = text2;
	}

	/**
	 * Append text to the value of this node.
	 * @param text The text to append in raw mode, or null
	 */

	@Override
	public final void writeCharacters(String text) {
		XmlDocMaker maker = this.maker;
		String text2 = text;
		if (text2 != null) {
			XmlElement node = maker.getCurrentNode();
			String value = node.getValue();
			if (value == null) {
				node.value = text2;
			} else {
				value = node.getValue();
				value += text2;
				node.value = value;
			}
		}
	}

	/**
	 * End a previously started element.
	 */

	@Override
	public final void endElement() {
		XmlDocMaker maker = this.maker;
		// Every endElement must pair with an earlier startElement.
		maker.stack.pop();
	}

	/**
	 * Clear the entire document, and reset any elements.
	 */

	@Override
	public final void reset() {
		XmlDocMaker maker = this.maker;
		maker.stack.clear();
		maker.root = null;
	}

	/**
	 * The doc maker to use to build the document with.
	 */

	public XmlDocMaker maker;
}
