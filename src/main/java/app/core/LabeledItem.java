/*
 * A MimeTypeImpl whose getCharset returns the label supplied at construction.
 */
package app.core;

public final class LabeledItem extends MimeTypeImpl {
    private String label;

    public LabeledItem(String str1, String str2) { super(str1); this.label = str2; }
    @Override
    public final String getCharset() { return this.label; }
}
