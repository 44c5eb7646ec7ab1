package arc.file.matching;

import app.core.XmlElement;
import arc.xml.XmlDoc;

import java.util.List;

/**
 * The profile's "consumer { service ... }": the service that a matched file is handed to instead of
 * being made an asset, its arguments as XML text, and the values of the import added to them. A
 * service name "variable:key" names the import variable that holds the service name.
 */
public final class ConsumerService {

    public String serviceName;
    public String args;
    public List<Addition> additions;

    public ConsumerService(String serviceName, String args, List additions) {
        this.serviceName = serviceName;
        this.args = args;
        this.additions = additions;
    }

    /**
     * One "add NAME [element|value|xml] at PATH [as ELEMENT]": the import value NAME is written at
     * PATH of the arguments: as an element (named ELEMENT, or as the value is called), as the
     * value of the element at PATH, or, for a value that is XML, as a copy of it.
     */
    public static final class Addition {

        public enum As {
            ELEMENT, VALUE, XML
        }

        public String name;
        public String path;
        public String element;
        public As as;

        public Addition(String name, String path, String element, As as) {
            this.name = name;
            this.path = path;
            this.element = element;
            this.as = as;
        }

        /**
         * Writes value (a String or an XmlElement) at this addition's path of args, creating the
         * path. A null value writes nothing.
         */
        public void applyValue(XmlElement args, String valueName, Object value) throws Exception {
            if (value == null) {
                return;
            }
            XmlElement at = path == null || path.isEmpty() ? args : args.findOrCreateNode(path, true);
            String elementName = element != null ? element : valueName;
            if (as == As.VALUE) {
                at.setValue(value instanceof XmlElement ? ((XmlElement) value).getValue() : value.toString());
            } else if (value instanceof XmlElement) {
                XmlElement copy = ((XmlElement) value).copy();
                if (as == As.ELEMENT && elementName != null) {
                    copy.setQualifiedName(elementName);
                }
                at.addChild(copy);
            } else if (as == As.XML) {
                XmlDoc doc = new XmlDoc();
                at.addChild(doc.parse(value.toString()));
            } else {
                at.addChild(new XmlElement(elementName == null ? name : elementName, value));
            }
        }
    }
}
