package arc.xml.xpath.parser;

/**
 * Ends an XPathCompiler lookahead scan that matched as far as it was allowed to look.
 */
final class LookaheadSuccess extends Error {
}
