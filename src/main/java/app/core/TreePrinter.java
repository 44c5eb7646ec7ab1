/*
 * Prints an XmlElement tree as indented text to a PrintStream. dump skips the element passed in
 * and prints its children recursively, one line per node with the name, attributes and value. Each
 * deeper level is indented by one more unit. When openMarker is set, each node's children are
 * framed by lines carrying openMarker and closeMarker.
 */
package app.core;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TreePrinter {

    public String indentUnit = "    ";
    private PrintStream out;
    private String nameSeparator = ":";
    private String attributePrefix = "-";
    private boolean lineBreaks = true;
    
    public String openMarker = null;
    public String closeMarker = null;

    public String lineEnd = null;
    
    private Vector pendingNodes = null;
    private String label = null;
    
    public TreePrinter (OutputStream os) {
        try {
            // The stream autoflushes and encodes as UTF-8; if creating it throws, the exception is
            // swallowed and out stays null.
            out = new PrintStream(os, true, "UTF-8");
        }
        catch (Throwable th) {
            // ignore
        }
    }
        
    public TreePrinter(PrintStream ps) {
        out = ps;
    }
    

    public final void dump(XmlElement e) {
        if (e == null) {
            return;
        }
        dumpNodes(e.children, 1);
    }

    private void dumpNodes(List nodeList, int indentLevel) {
        if (nodeList == null) {
            return;
        } 
            
        for (int i=0; i<nodeList.size(); i++) {

            XmlElement node = (XmlElement)nodeList.get(i);
            indent(indentLevel);
            // For example, a node a with one attribute x whose formatted value is 1, and no text,
            // prints four spaces then :a -x "1" at level 1 with the defaults.
            out.print(nameSeparator + node.qualifiedName);
            
            if (node.attributes != null) {
                for (Attribute att : (ArrayList<Attribute>) node.attributes) {
                    out.print(" ");
                    String attValue = att.formatValue((AttributeContext) null);
                    if (attValue.startsWith(attributePrefix)) {
                    }
                    out.print(attributePrefix + att.qualifiedName + " \"" + attValue + "\"");
                }
            }
            
            if (node.getValue() != null) {
                out.print(" \"" + node.getValue() + "\"");
            }

            newline();

            List childNodes = node.children;
            if (childNodes != null) {
                if (openMarker != null) {
                    indent(indentLevel);
                    out.print(openMarker);
                    newline();
                }
                dumpNodes(childNodes, indentLevel + 1);
                // The close marker is written under the same openMarker check, so setting
                // closeMarker alone prints nothing.
                if (openMarker != null) {
                    indent(indentLevel);
                    out.print(closeMarker);
                    newline();
                }
            }
        }
    }


    protected void newline () {
        if (lineBreaks) {
            // lineEnd, when set, is printed just before each newline character.
            if (lineEnd != null) {
                out.print(lineEnd);
            }
            out.print("\n");
        }
        else {
            out.print(" ");
        }
    }


    private void indent(int indentLevel) {
        // A null indentUnit turns indentation off.
        if (indentUnit != null) {
            for (int i=0; i<indentLevel; i++) {
                out.print(indentUnit);
            }
        }
    }
    
    
    protected final PrintStream getOut() {
        return out;
    }


}
