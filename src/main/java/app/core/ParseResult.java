package app.core;

/**
 * What DocParser read: the root of the element tree. DocParser leaves text null.
 */
public final class ParseResult {
    public XmlElement root;
    public String text;
}
