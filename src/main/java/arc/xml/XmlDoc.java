/*
 * Parses XML text into an XmlElement tree held in root, and keeps process-wide pools of parsers
 * and string builders, a shared cache map and a per-thread context. A parse borrows a pooled
 * parser, feeds it the reader with this document and its options, keeps the result's root and
 * returns the parser however the parse ends. The pools are static Stacks reached only through
 * synchronized static methods, so all threads share them.
 */
package arc.xml;

import app.core.DocParser;
import app.core.EmptyInputSource;
import app.core.FlagHolder;
import app.core.InputSource;
import app.core.ParseResult;
import app.core.XmlElement;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlDoc {
    /**
     * ThreadLocal.get gives null on a thread that has set no value, so currentContext returns null
     * there.
     */
    private static ThreadLocal threadLocal = new ThreadLocal<>();
    private static final Map cache = new HashMap();
    private InputSource options;
    public boolean parsed;
    public boolean strict;
    public XmlElement root;
    private static Stack parserPool = new Stack<>();
    private static Stack builderPool = new Stack<>();
    private static boolean initialized = false;

    public XmlDoc() {
        this.options = EmptyInputSource.EMPTY;
        this.parsed = false;
        this.strict = false;
        this.root = null;
        this.strict = false;
    }

    /**
     * Besides setting strict, flags the document as parsed.
     */
    public final void setStrict(boolean newStrict, boolean setAsDefault) {
        this.strict = newStrict;
        this.parsed = true;
    }

    public final XmlElement parse(String xmlResource) throws XmlDoc.ExParseError, ParserConfigurationException, SAXException {
        return parse(new StringReader(xmlResource));
    }

    public final XmlElement parse(Reader xmlReader) throws XmlDoc.ExParseError, ParserConfigurationException, SAXException {
        // Cleared first, so a failed parse leaves root null rather than the previous tree.
        this.root = null;
        DocParser parser = acquireParser();
        try {
            ParseResult result = parser.parse(xmlReader, this, this.options);
            this.root = result.root;
            String text = result.text;
        } catch (SAXParseException e) {
            throw new XmlDoc.ExParseError(e.getMessage());
        } finally {
            // Runs on success and failure alike, so each acquired parser goes back to the pool
            // exactly once.
            releaseParser(parser);
        }
        return this.root;
    }

    @Override
    public final String toString() {
        return this.root == null ? "" : this.root.toString();
    }

    /**
     * Reuses a pooled parser when one is free, else builds one; the pool thus grows to the largest
     * number of parses running at once.
     */
    private static synchronized DocParser acquireParser() throws ParserConfigurationException, SAXException {
        if (parserPool.isEmpty()) {
            return new DocParser();
        }
        return (DocParser) parserPool.pop();
    }

    private static synchronized void releaseParser(DocParser parser) {
        parserPool.push(parser);
    }

    private static synchronized StringBuilder takeBuilder() {
        if (builderPool.isEmpty()) {
            return new StringBuilder();
        }
        return (StringBuilder) builderPool.pop();
    }

    private static synchronized void recycleBuilder(StringBuilder sb) {
        // Cleared before pooling so the next borrower starts with an empty builder.
        sb.setLength(0);
        builderPool.push(sb);
    }

    public static boolean isDebug() {
        return initialized;
    }

    public static FlagHolder currentContext() {
        return (FlagHolder) threadLocal.get();
    }

    public static StringBuilder borrowBuilder() {
        return takeBuilder();
    }

    public static void returnBuilder(StringBuilder sb) {
        recycleBuilder(sb);
    }

    public static Map getCache() {
        return cache;
    }

    /**
     * A path step with a malformed predicate.
     */
    public static class ExInvalidPathSyntax extends Exception {
        public ExInvalidPathSyntax(String step, String msg) {
            super("Invalid path step '" + step + "': " + msg);
        }
    }

    /**
     * A document that does not parse. Callers tag it with the command and the document text.
     */
    public static class ExParseError extends Exception {
        public String origin;
        public String source;

        public ExParseError(String msg) {
            super(msg);
        }
    }
}
