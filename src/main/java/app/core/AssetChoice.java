/*
 * Builds a selectable entry from an XML element: its id, a display label that falls back to the
 * id, and a path built from the route attribute and the short name. toString returns the label, so
 * a list or combo box shows it, while equals compares by id and accepts either another entry or a
 * bare id string.
 */
package app.core;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

final class AssetChoice {

    public final String id;
    public final String path;
    private String label;

    public AssetChoice(XmlElement element) throws ExSyntaxError, ExInvalid {
        this.id = element.getText("@id");
        this.label = element.getTextOrDefault("label", this.id);
        element.getTextOrDefault("description", this.label);
        String ns = element.selectValue("shortname");
        String domain = element.selectValue("@route");

        // The path is prefixed only when both route and short name exist; otherwise it stays the
        // short name, which may be null. Example: route "r" with short name "x" gives "r/x", or
        // "r-true/x" when externally-unique-identities is true.
        if(domain != null && ns != null) {
            if(element.getBoolean("externally-unique-identities", false)) {
                ns = domain + "-true/" + ns;
            } else {
                ns = domain + "/" + ns;
            }
        }
        this.path = ns;
    }

    @Override
    public final String toString() {
        return this.label;
    }

    @Override
    public final boolean equals(Object obj) {
        if(obj == null) {
            if(this.id == null) {
                return true;
            }
            return false;
        }
        if(obj instanceof String) {
            String idx = (String)obj;
            return StringJoiner.equalsNullSafe(this.id, idx);
        } else {
            AssetChoice obj2 = (AssetChoice)obj;
            return StringJoiner.equalsNullSafe(this.id, obj2.id);
        }
    }
}
