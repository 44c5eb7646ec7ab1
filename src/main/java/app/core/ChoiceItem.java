/*
 * Immutable value describing one selectable option: its id, name, label, hint, state flags, type,
 * MIME type and URL. toString returns the id, and equals compares ids against either another
 * ChoiceItem or a plain id string.
 */
package app.core;

final class ChoiceItem {
    public final String id;
    public final String label;
    public final String hint;
    public final boolean selected;
    public final boolean required;
    public final boolean readOnly;
    public final boolean hidden;
    public final String name;
    public final String type;
    public final String mimeType;
    public final String url;

    /**
     * The parameter order differs from the field order: name comes before label, and the flags
     * arrive as readOnly, required, hidden, selected.
     */
    public ChoiceItem(String id, String name, String label, boolean readOnly,
        boolean required, boolean hidden, boolean selected, String hint,
        String type, String mimetype, String url) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.readOnly = readOnly;
        this.required = required;
        this.hidden = hidden;
        this.selected = selected;
        this.hint = hint;
        this.type = type;
        this.mimeType = mimetype;
        this.url = url;
    }

    @Override
    public final String toString() {
        return this.id;
    }

    @Override
    public final boolean equals(Object obj) {
        // Comparing against a String lets a list be searched directly by id.
        if(obj instanceof String) {
            String idx = (String)obj;
            return this.id.equals(idx);
        } else {
            ChoiceItem obj2 = (ChoiceItem)obj;
            return obj2.id.equals(this.id);
        }
    }
}
