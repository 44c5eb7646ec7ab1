/*
 * Records an element's qualified name, its prefix and its attributes, so the writer can tell
 * whether a tag binds its own prefix through an xmlns: attribute. The attributes are either a flat
 * name/value String array or a List of Attribute objects.
 */
package app.core;

import java.util.List;

final class ElementTag {
            
    String qualifiedName;
    String prefix;
            
    private Object attributes;
    
    /**
     * A tag that declares its own prefix counts as unprefixed, because its attributes already
     * carry the declaration.
     */
    public final boolean hasNoPrefix() {
        if (this.prefix == null) {
            return true;
        }
        return declaresPrefix(this.prefix);
    }
    
    public final boolean declaresPrefix(String prefix) {
        if (this.attributes == null) {
            return false;
        }
        if (this.attributes instanceof String[]) {
            String[] atts = (String[])this.attributes;
            for (int i=0; i < atts.length; i+=2) {
                String attName = atts[i];
                if (attName.startsWith("xmlns:")) {
                    if (attName.equals("xmlns:" + prefix)) {
                        return true;
                    }
                }
            }        
        }
        else {
            List atts = (List) this.attributes;
            for (int i=0; i < atts.size(); i++) {
                Attribute att = (Attribute)atts.get(i);
                if (att.qualifiedName.startsWith("xmlns:")) {
                    if (att.qualifiedName.equals("xmlns:" + prefix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public ElementTag(String qualifiedName, Object atts) {
        this.qualifiedName = qualifiedName;
        this.attributes = atts;
        // The prefix is the text before the first colon: "p:item" gives "p", and "item" gives
        // null.
        int colon = qualifiedName.indexOf(':');
        if (colon == -1) {
            prefix = null;
        }
        else {
            this.prefix = qualifiedName.substring(0, colon);
        }
    } 
}
