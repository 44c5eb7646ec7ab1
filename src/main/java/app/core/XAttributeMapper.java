/*
 * A per-node transform that casts each value to BaseAttribute and returns it only when it is an
 * Attribute; otherwise it returns null.
 */
package app.core;

final class XAttributeMapper implements Transformer2 {

    XAttributeMapper(XAttributesFunction xAttributesFunction) {}

    @Override
    public final Object transform(Object o) {
        BaseAttribute ret = (BaseAttribute) o;
        return ret instanceof Attribute ? ((Attribute) ret) : null;
    }
}
