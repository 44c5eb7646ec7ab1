/*
 * Resolves a reference element to its target text when constructed. With useUrl set, it takes the
 * path part of the element's url value; otherwise it copies the referent value.
 */
package app.core;

import java.net.URL;

public final class ReferenceTarget {
    private XmlElement element;
    private boolean useUrl;
    public String target;

    public ReferenceTarget(XmlElement e, boolean u) throws arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid, java.net.MalformedURLException {
	this.element = e;
	this.useUrl = u;
	if(this.useUrl) {
	    // A malformed url value throws MalformedURLException from the constructor.
	    this.target = new URL(element.selectValue("url")).getPath();
	} else {
	    this.target = element.selectValue("referent");
	}
    }
}
