/*
 * Matches only the given file itself, with no folder traversal. find returns that file as the
 * single match when it exists and is non-empty, and null otherwise.
 */
package app.core;

import java.io.File;
import java.util.List;

public final class ExactFileSearcher extends FileSearcher {
    public ExactFileSearcher(boolean caseSensitive, MetadataReader resultHandler) {
        super(caseSensitive);
        // A depth of 0 keeps any inherited folder search from descending into subfolders.
        this.setMaxDepth(0);
        this.setResultHandler(resultHandler);
    }

    @Override
    public final List find(File file, File folder) {
        this.clearMatches();
        // The folder argument plays no part here.
        if (file.exists() && file.length() > 0L) {
            this.addMatch(file);
        }
        return this.getMatches();
    }

    @Override
    public final boolean isMatch(File file, File file2) {
        boolean equals = false;
        if (file != null) {
            equals = file.equals(file2);
        }
        return equals;
    }
}
