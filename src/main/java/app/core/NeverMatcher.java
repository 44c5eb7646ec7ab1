/*
 * Rule that never matches. The constructor arguments are ignored, and matches returns false for
 * any cursor.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;

public final class NeverMatcher extends ExportRule {

    // Constructors.
    public NeverMatcher(String t, int mode, String pattern) {
        // Ignored.
        super(null);
    }

    @Override
    public final boolean matches(ObjectRefCompiler cx, EntryCursor cursor) {
        return false;
    }

}
