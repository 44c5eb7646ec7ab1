/*
 * Holds one service's description: name, text, input and output limits, the raw definition
 * element, access, where it executes, and whether it can be aborted. One constructor takes only a
 * name and leaves everything else at Java defaults; the other reads all of these from an XML
 * element. The limit checks tell whether either bound on a side is positive.
 */
package app.core;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class ServiceDefinition {

    public String name;
    public String description;
    public int inMin;
    public int inMax;
    public int outMin;
    public int outMax;
    public XmlElement definition;
    public String access;
    public String execute;
    public boolean canAbort;

    /**
     * True when either bound is positive, since zero and negatives both mean unset; for example,
     * inMin 0 with inMax 3 gives true, and 0 with 0 gives false.
     */
    public final boolean hasInLimits() {
        if (this.inMin <= 0) {
            if (this.inMax <= 0) {
                return false;
            }
        }
        return true;
    }

    public final boolean hasOutLimits() {
        if (this.outMin <= 0) {
            if (this.outMax <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strings and definition stay null, every limit stays 0 and canAbort stays false.
     */
    public ServiceDefinition(String s) {
        super();
        this.name = s;
    }

    public ServiceDefinition(XmlElement ele) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        super();
        String string = "name";
        Attribute string1 = ele.getAttribute(string);
        this.name = string1.formatValue((AttributeContext) null);
        String string2 = "description";
        String string3 = ele.selectValue(string2);
        this.description = string3;
        String string4 = "data";
        XmlElement defNode = ele.findOrCreateNode(string4, false);
        // With no data child every limit is 0, the same result as a data child with all four
        // limits missing.
        if (defNode == null) {
            this.inMin = 0;
            this.inMax = 0;
            this.outMin = 0;
            this.outMax = 0;
        }
        else {
            int i = 0;
            String string5 = "in-min";
            // Each missing limit defaults to 0 on its own, so a data child holding only in-max 5
            // gives inMin 0 and inMax 5.
            int orDefault = defNode.getIntOrDefault(string5, i);
            this.inMin = orDefault;
            int i0 = 0;
            String string6 = "in-max";
            int orDefault0 = defNode.getIntOrDefault(string6, i0);
            this.inMax = orDefault0;
            int i1 = 0;
            String string7 = "out-min";
            int orDefault1 = defNode.getIntOrDefault(string7, i1);
            this.outMin = orDefault1;
            int i2 = 0;
            String string8 = "out-max";
            int orDefault2 = defNode.getIntOrDefault(string8, i2);
            this.outMax = orDefault2;
        }
        String string9 = "definition";
        XmlElement node = ele.findOrCreateNode(string9, false);
        this.definition = node;
        String string10 = "access";
        String string11 = ele.selectValue(string10);
        this.access = string11;
        String string12 = "execute";
        String string13 = "local";
        // execute defaults to "local" when the element is missing, and can-abort defaults to
        // false.
        String textOrDefault = ele.getTextOrDefault(string12, string13);
        this.execute = textOrDefault;
        String string14 = "can-abort";
        boolean b = false;
        boolean b0 = ele.getBoolean(string14, b);
        this.canAbort = b0;
    }
}
