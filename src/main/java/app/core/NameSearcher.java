package app.core;

import java.io.File;

/**
 * Implements a file name searcher that returns files that are identified by name.
 *
 */
public final class NameSearcher extends FileSearcher {
    private String name;
    private boolean exactName;

    /**
     * Creates a name file seacher.
     *
     * @param str  the name to look for
     * @param exactName   true to compare the name case-sensitively, false to ignore case
     * @param maxDepth     the maximum number of folder levels to recurse down
     * @param searchPath   an additional search path (relative to the file being processed).
     * @param caseSensitive true to return parsed metadata as is, false to wrap it in a raw-xml element.
     * @param metadataReader    the optional object that will read the contents of any matching metadata files.
     *                           If the argument is null, the matched files are parsed as XML.
     */
    public NameSearcher(String str, boolean exactName, int maxDepth, String searchPath, boolean caseSensitive,
            MetadataReader metadataReader) {
        // caseSensitive only decides raw-xml wrapping in SearchRunner; exactName alone controls
        // how names are compared.
        super(caseSensitive);
        this.name = str;
        this.exactName = exactName;
        this.setMaxDepth(maxDepth);
        this.setSearchPath(searchPath);
        this.setResultHandler(metadataReader);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public final boolean isMatch(File file, File sourceFile) {
        boolean matched = false;
        if (file != null) {
            if (exactName) {
                // Only the last path element is compared, never the folder part.
                matched = file.getName().equals(name);
            } else {
                // Case is ignored: "Meta.XML" matches a name of "meta.xml".
                matched = file.getName().equalsIgnoreCase(name.toLowerCase());
            }
        }
        return matched;
    }
}
