/*
 * Prints an XML schema definition as an indented text tree. It also holds a schema type, content
 * type, timestamp and component kind. printTree writes each attribute child of root as a line
 * starting with - and each element child as a line starting with :. Each line shows the node's
 * other attributes, any default value and the description. printRestriction then adds any
 * restriction below that line. Only element children are recursed into, one level deeper.
 * Indentation is one tab per depth level.
 */
package app.core;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;
import java.util.Collection;

public class SchemaPrinter {
	private MimeType schema;
	private long timestamp;
	// Component kind: 1 attribute, 2 element, 3 group, 4 choice, 5 sequence.
	private int kind;
	private MimeType content;

	static void printTree(XmlElement root, PrintStream out, int depth) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		Collection<XmlElement> attributes = null;
		// Attribute children get their restriction printed but are never recursed into, since
		// attributes have no nested definitions here.
		if ((attributes = root.selectNodeList("attribute")) != null) {			
			for (XmlElement e : attributes) {
				for (int i=0; i<depth; i++) 
					out.print("	");
				String s = "-" + e.getAttribute("name").formatValue(null) + " (";
				s += formatAttributes(e.attributes);
				// The default comes from a child value element whose as attribute is default; a
				// null result leaves the default clause out.
				String def = e.selectValue("value[@as='default']");
				if (def != null) {
					s += ", default='" + def + "'";
				}
				s += ") ";
				// Passing false and checking for null means a missing description adds nothing
				// rather than creating a node.
				XmlElement descr = e.findOrCreateNode("description", false);
				if (descr != null) {
					s += descr.getValue();
				}
				out.println(s);				
				printRestriction(e, out, depth+1);
			}
		}
		Collection<XmlElement> elements = null;
		if ((elements = root.selectNodeList("element")) != null) {
			for (XmlElement e : elements) {
				for (int i=0; i<depth; i++) 
					out.print("	");	
				String s = ":" + e.getAttribute("name").formatValue(null) + " (";
				s += formatAttributes(e.attributes);
				String def = e.selectValue("value[@as='default']");
				if (def != null) {
					s += ", default='" + def + "'";
				}
				s += ") ";
				XmlElement descr = e.findOrCreateNode("description", false);
				if (descr != null) {
					s += descr.getValue();
				}
				out.println(s);
				printRestriction(e, out, depth+1);
				// Recursion with depth+1 makes nested elements print one tab further in than their
				// parent.
				printTree(e,out,depth+1);
			}
		}
	}

	/**
	 * Skips name and description because printTree prints those itself. isFirst only flips after
	 * an attribute is kept. For attributes name, type and min, the output is type=..., min=...
	 * with no leading comma, even though name came first.
	 */
	private static String formatAttributes(Collection<Attribute> attributes) {
		String s = "";
		boolean isFirst = true;
		for (Attribute v : attributes) {
			if (v.localName.equals("name") || v.localName.equals("description"))
				continue;
			if (!isFirst)
				s += ", ";
			s += v.localName + "=" + v.formatValue(null);
			isFirst = false;
		}
		return s;
	}

	private static void printRestriction(XmlElement e, PrintStream out, int depth) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		String s;
		XmlElement restriction = null;
		// No output at all when there is no restriction child or the restriction has no children.
		if ((restriction = e.findOrCreateNode("restriction", false)) == null) 
			return;
		if (restriction.children == null)
			return;
		for (int i=0; i<depth; i++) 
			out.print("	");
		s = "restriction (" + restriction.selectValue("@base") + ")";
		out.println(s);
		printElements(restriction, out, depth+1);
	}

	/**
	 * Prints each child as :localName, then its attributes in parentheses separated by single
	 * spaces (not commas as in formatAttributes), then its text value.
	 */
	private static void printElements(XmlElement e, PrintStream out, int depth) {
		if (e.children == null)
			return;
		String s;
		for (XmlElement child : e.children) {
			for (int i=0; i<depth; i++) 
				out.print("	");
			s = ":" + child.localName;
			if (child.attributes != null) {
				s += " (";
				boolean isFirst= true;
				for (Attribute atr : child.attributes) {
					if(isFirst) 
						isFirst = false;
					else
						s += " ";
					s += atr.localName + "=" + atr.formatValue(null);
				}
				s += ")";
			}
			s += " " + child.getValue();
			out.println(s);
		}
	}

	public SchemaPrinter(MimeType schema, long timestamp, int kind, MimeType content) {
		this.schema = schema;
		this.timestamp = timestamp;
		this.kind = kind;
		this.content = content;
	}

	public MimeType getSchema() {
		return schema;
	}

	public MimeType getContent() {
		return content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * The kind field alone decides these checks; a kind outside 1 to 5 makes every one of them
	 * return false.
	 */
	public boolean isAttribute() {
		return (kind == 1) ? true : false;
	}

	public boolean isElement() {
		return (kind == 2) ? true : false;
	}

	public boolean isGroup() {
		return (kind == 3) ? true : false;
	}

	public boolean isChoice() {
		return (kind == 4) ? true : false;
	}
	
	public boolean isSequence() {
		return (kind == 5) ? true : false;
	}
}
