/*
 * Matches files by their path relative to a root, either with a regular expression or by plain
 * string equality, optionally ignoring case. find derives the root from its first argument and
 * stores it for isMatch. isMatch strips that root from each candidate's normalised path before
 * comparing. This find scans the folder argument directly and does not apply the search path
 * setting.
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
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class RegexNameSearcher extends FileSearcher {
    private String pattern;
    private boolean isRegex;
    /**
     * Set by each find call, and isMatch depends on it, so isMatch is only meaningful after find
     * has run.
     */
    private String rootPath;
    private Pattern compiledPattern = null;
    private boolean caseSensitiveMatch;

    public RegexNameSearcher(String pattern, boolean isRegex, boolean caseSensitiveMatch, int maxDepth,
            String searchPath, boolean caseSensitive, MetadataReader handler) {
        super(caseSensitive);
        this.pattern = pattern;
        this.isRegex = isRegex;
        this.caseSensitiveMatch = caseSensitiveMatch;
        rootPath = null;
        if (this.isRegex) {
            if (!this.caseSensitiveMatch) {
                // Flag 2 is Pattern.CASE_INSENSITIVE. An invalid pattern fails here, at
                // construction, with PatternSyntaxException.
                compiledPattern = Pattern.compile(pattern, 2);
            } else {
                compiledPattern = Pattern.compile(pattern);
            }
        }
        this.setMaxDepth(maxDepth);
        this.setSearchPath(searchPath);
        this.setResultHandler(handler);
    }

    @Override
    public final List find(File rootDir, File folder) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
            ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        if (rootDir.isDirectory()) {
            rootPath = FileUtils.getNormalizedPath(rootDir);
        } else {
            // For a file root, its name is cut from the normalised path to give the parent folder.
            // For example, "/data/in/a.tif" gives "/data/in".
            rootPath = FileUtils.getNormalizedPath(rootDir).replace("/" + rootDir.getName(), "");
        }
        this.clearMatches();
        this.searchFolder(rootDir, folder);
        return this.getMatches();
    }

    @Override
    public final boolean isMatch(File file, File sourceFile) {
        boolean matched = false;
        if (file != null) {
            // The relative path keeps its leading slash. With root "/data/in", the file
            // "/data/in/meta/a.xml" gives "/meta/a.xml", which patterns have to allow for.
            String relativePath = FileUtils.getNormalizedPath(file).replace(rootPath, "");
            if (isRegex) {
                if (isDebug()) {
                    System.out.println("\t\tComparing: '" + relativePath
                            + "' to '" + compiledPattern + "'" + (caseSensitiveMatch ? "(Case Sensitive)" : ""));
                }
                // matches() requires the whole relative path to fit the pattern, not just a part
                // of it.
                matched = compiledPattern.matcher(relativePath).matches();
            } else {
                if (isDebug()) {
                    System.out.println("\t\tComparing: '" + relativePath + "' to '"
                            + pattern + "'" + (caseSensitiveMatch ? "(Case Sensitive)" : ""));
                }
                if (caseSensitiveMatch) {
                    // Plain mode compares the whole relative path literally, with no wildcards.
                    matched = pattern.equals(relativePath);
                } else {
                    matched = pattern.equalsIgnoreCase(relativePath);
                }
            }
        }
        return matched;
    }
}
