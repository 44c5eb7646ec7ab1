package app.core;

/**
 * A predicate of an XPath step, tested against a candidate element and its 0-based position among
 * the siblings of the same name.
 */
public interface Expression2 {

    boolean evaluate(XmlElement node, int position);

    /**
     * True when the result depends on the position, so the caller must count siblings.
     */
    boolean isPositional();
}
