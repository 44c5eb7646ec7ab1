package app.core;

import java.io.File;
import java.util.List;

/**
 * Implements a file searcher that returns the files with a given extension. Literally, the
 * extension must be the text after the last dot; otherwise any of the name's suffixes will do.
 */
public final class ContentSearcher extends FileSearcher {
    private String extension;
    private boolean literal;
    private boolean caseSensitiveMatch;

    /**
     * @param extension          the extension to look for
     * @param literal            true to compare only the text after the last dot
     * @param caseSensitiveMatch true to compare the extension case-sensitively
     * @param maxDepth           the maximum number of folder levels to recurse down
     * @param searchPath         an additional search path (relative to the file being processed)
     * @param caseSensitive      true to return parsed metadata as is, false to wrap it in a raw-xml element
     * @param metadataReader    the optional object that reads the matching metadata files; without
     *                           it they are parsed as XML
     */
    public ContentSearcher(String extension, boolean literal, boolean caseSensitiveMatch, int maxDepth, String searchPath,
            boolean caseSensitive, MetadataReader metadataReader) {
        super(caseSensitive);
        this.extension = extension;
        this.literal = literal;
        this.caseSensitiveMatch = caseSensitiveMatch;
        this.setMaxDepth(maxDepth);
        this.setSearchPath(searchPath);
        this.setResultHandler(metadataReader);
    }

    @Override
    public final boolean isMatch(File file, File sourceFile) {
        return file != null && hasExtension(file.getName(), extension, literal, caseSensitiveMatch);
    }

    /**
     * Whether the name has the extension: literally, the text after the last dot; otherwise any of
     * its suffixes, so "gz" and "tar.gz" both match "a.tar.gz".
     */
    static boolean hasExtension(String name, String extension, boolean literal, boolean caseSensitiveMatch) {
        List suffixes = literal ? ReadBuffer.singletonList(FileUtils.getExtension(name)) : FileUtils.getNameSuffixes(name);
        if (suffixes != null) {
            for (Object suffix : suffixes) {
                if (suffix != null && (caseSensitiveMatch ? suffix.equals(extension) : ((String) suffix).equalsIgnoreCase(extension))) {
                    return true;
                }
            }
        }
        return false;
    }
}
