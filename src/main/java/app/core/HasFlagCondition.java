package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

/**
 * "asset has content" matches an entry with content; "asset has no content" one without. The
 * first constructor argument is ignored.
 */
public final class HasFlagCondition extends Condition {
    private final boolean positive;

    public HasFlagCondition(String str, boolean positive) {
        super(null);
        this.positive = positive;
    }

    @Override
    public final boolean matches(ObjectRefCompiler compiler, EntryCursor cursor) throws XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        EvalContext2 entry = cursor.peek(0);
        return entry.isUnmarked() && entry.hasSource() == positive;
    }
}
