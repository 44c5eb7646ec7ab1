/*
 * Base for searches that collect metadata files belonging to a source file. find resolves the
 * folder to scan from an optional relative or absolute search path. searchFolder then offers each
 * non-empty file to the subclass's isMatch and recurses into subdirectories up to maxDepth levels.
 * Matches gather in a list that stays null until the first hit, so callers get null when nothing
 * matched. Recursion depth lives in a field that each descent raises and restores.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class FileSearcher implements FileMatchRule {
    /**
     * Recognises a leading drive letter such as "c:/" or a network host such as "//host/". Flag 2
     * is Pattern.CASE_INSENSITIVE, so "C:/" also matches.
     */
    private static Pattern namePattern = Pattern.compile("^([a-z]{1,2}:/|//[^/]+/).*", 2);
    private int maxDepth;
    private String searchPath;
    /**
     * Depth of the folder being scanned, counted from the starting folder at 0.
     */
    private int currentDepth;
    private List matches;
    /**
     * Reported by isEnabled. SearchRunner passes it to parseMetadata, where true returns parsed
     * XML as is and false wraps it in a raw-xml element.
     */
    private boolean caseSensitive;
    /**
     * When set, each scanned folder, tested file and match is printed to standard output.
     */
    private boolean debug = false;
    private MetadataReader resultHandler;

    public FileSearcher(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        resultHandler = null;
        searchPath = null;
        matches = null;
    }

    @Override
    public final MetadataReader getReader() {
        return resultHandler;
    }

    public final void setResultHandler(MetadataReader metadataReader) {
        this.resultHandler = metadataReader;
    }

    @Override
    public final void reset() {
        // Turns on debug tracing. SearchRunner calls this at registration when its own debug flag
        // is set.
        debug = true;
    }

    public final boolean isDebug() {
        return debug;
    }

    protected final void setSearchPath(String string) {
        searchPath = string;
    }

    protected final void setMaxDepth(int n) {
        maxDepth = n;
    }

    protected final List getMatches() {
        return matches;
    }

    protected final void addMatch(File file) {
        // The list is created lazily, so a search with no hits leaves matches null.
        if (matches == null) {
            matches = new ArrayList();
        }
        matches.add(file);
    }

    protected final void clearMatches() {
        // The field is set to null rather than emptied, so a list returned by an earlier search is
        // left as it was.
        matches = null;
    }

    @Override
    public final boolean isEnabled() {
        return caseSensitive;
    }

    @Override
    public List find(File file, File folder) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        // Earlier results are dropped, and the first match of this run creates a new list.
        matches = null;
        String path = searchPath;

        // A missing search path, ".", or "./" means the given folder is scanned directly.
        if (StringJoiner.isEmpty(path) || path.equalsIgnoreCase(".") || path.equalsIgnoreCase("./")) {
            this.searchFolder(file, folder);
            return matches;
        }
        // A drive letter or network host prefix is set aside while the path is normalised
        String prefix = null;
        // A relative search path is resolved against the first argument's path, not against the
        // folder argument.
        String normalizedPath = FileUtils.getNormalizedPath(file);
        Matcher matcher;
        if ((matcher = namePattern.matcher(normalizedPath)).matches()) {
            prefix = matcher.group(1);
        }
        String str;
        // An absolute search path replaces the base entirely, though it still receives any drive
        // or host prefix below.
        if (path.startsWith("/")) {
            str = path;
        } else {
            if (!StringJoiner.isEmpty(prefix)) {
                // The prefix is stripped before joining. For example, "c:/data/in" with prefix
                // "c:/" becomes "/data/in", and the joined path is then normalised with "/", "."
                // and ".." as separator and dot segments.
                normalizedPath = "/" + normalizedPath.substring(prefix.length());
            }
            String pathName = normalizedPath + "/" + path;
            str = PathUtil.normalize(pathName, "/", ".", "..");
        }
        if (!StringJoiner.isEmpty(prefix)) {
            // The prefix loses its trailing slash because str already starts with "/". For
            // example, "c:/" and "/data/meta" give "c:/data/meta", and "//host/" and "/x" give
            // "//host/x".
            str = prefix.substring(0, prefix.length() - 1) + str;
        }
        File searchDir = new File(str);
        this.searchFolder(file, searchDir);
        return matches;
    }

    /**
     * Scans one folder: its files are tested first, then each subdirectory is searched recursively
     * while below maxDepth. The first argument is the source file, passed unchanged to isMatch as
     * its second argument.
     */
    protected final void searchFolder(File file, File dirPath) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
            ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException,
            SAXException {
        if (debug) {
            System.out.println("Searching Folder: " + FileUtils.getNormalizedPath(dirPath));
        }
        // A missing or non-directory path is only reported in debug mode and never thrown.
        if (!dirPath.isDirectory() || !dirPath.exists()){
            if (debug) {
                System.out.println("\tError: Unable to process path. " + (dirPath.exists() ? "Not a directory" : "Directory doesn't exist."));
            }
        }
        if (dirPath.isDirectory() && dirPath.exists()) {
            File[] children;
            int count = (children = FileUtils.listChildren(dirPath)).length;
            int index = 0;
            File child;
            while (index < count) {
                child = children[index];
                if (child.isFile()) {
                    if (debug) {
                        System.out.println("\tTesting File: " + child.getName());
                    }
                    // Empty files are never offered to isMatch, so they cannot be matched by any
                    // subclass.
                    if (child.length() == 0L) {
                        if (debug) {
                            System.out.println("\t\t* Zero length metadat file. Skipping");
                        }
                    } else if (this.isMatch(child, file)) {
                        this.addMatch(child);
                        if (debug) {
                            System.out.println("\t\t* Match Found");
                        }
                    }
                }
                index++;
            }
        }
        // With maxDepth 0, only the starting folder is scanned. With maxDepth 2, recursion happens
        // at depths 0 and 1, so grandchildren are reached.
        if (currentDepth < maxDepth) {
            File[] children;
            // Children are listed a second time, so subdirectories are entered only after every
            // file in this folder has been tested.
            int count = (children = FileUtils.listChildren(dirPath)).length;
            int index = 0;
            while (index < count) {
                File child = children[index];
                if (child.isDirectory()) {
                    ++currentDepth;
                    File folderToSearch = child;
                    try {
                        this.searchFolder(file, folderToSearch);
                    } finally {
                        // The depth is restored in finally, so an exception thrown deeper down
                        // still leaves the counter correct for later searches.
                        --currentDepth;
                    }
                }
                index++;
            }
        }
    }

    /**
     * Decides whether a candidate file found in the scanned tree belongs to the source file given
     * to find. Implementations may evaluate expressions and throw their errors.
     */
    public abstract boolean isMatch(File file, File sourceFile) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
            ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException,
            SAXException;
}
