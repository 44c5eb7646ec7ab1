package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

/**
 * "asset content store is database|file-system|archive [type T]|dmf-file-system|amazon-s3|any":
 * matches an entry whose content is in a store of that type (content/store/@type of its
 * metadata); "any" matches every entry with content, and the type of an archive is its content's
 * MIME type. The first constructor argument is ignored.
 */
public final class ContentStoreMatcher extends Condition {
    // indexed by the parser's store codes 1..6
    private static final String[] TYPES = { null, "database", "file-system", "archive", "dmf-file-system", "amazon-s3", null };

    private final int store;
    private final String mimeType;

    public ContentStoreMatcher(String str, int store, String mimeType) {
        super(null);
        this.store = store;
        this.mimeType = mimeType;
    }

    @Override
    public final boolean matches(ObjectRefCompiler compiler, EntryCursor cursor) throws XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        EvalContext2 entry = cursor.peek(0);
        if (!entry.hasSource()) {
            return false;
        }
        if (TYPES[store] != null && (entry.node == null
                || !TYPES[store].equals(entry.node.getTextOrDefault("content/store/@type", null)))) {
            return false;
        }
        return mimeType == null || mimeType.equals(entry.getProvider().getName());
    }
}
