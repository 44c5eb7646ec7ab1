package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.exception.TransientFailure;
import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.gui.swing.toolkit.StyleSet;
import arc.http.Http;
import arc.http.rest.RestClient;
import arc.lock.LockFile;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * One construct of an export profile: the match that selects entries, and the clauses that say
 * how a matched entry is written. The parser sets the clauses on the construct's matcher itself.
 */
public abstract class Condition {
    private final String description;
    private String name;
    // the "consume yes|no" clause, null when the construct does not say
    private Boolean enabled;
    // "directory name { ... }": the sub-directories the entry is written under
    private Http directoryRules;
    // "rename { ... }": the file name the entry is written under
    private LockFile renameRules;
    // "expand no|yes [prepend asset name]": unpack archive content
    private StyleSet expand;
    // "related { ... }": further assets written beside the entry
    private DiskWriteBenchmark related;
    // "folder layout ...": major 2 is the collection layout, minor the number of parents
    private ProtocolVersion folderLayout;
    // "download metadata [only] [profile ...]"
    private RestClient metadata;
    // "filename collisions ...": 0 skip, 1 rename, 2 overwrite
    private int collisions = 1;

    public Condition(String description) {
        this.description = description;
    }

    /**
     * Whether the entry at the cursor's top matches.
     */
    public abstract boolean matches(ObjectRefCompiler compiler, EntryCursor cursor) throws HierarchicalId.ExNotHierarchicalId,
            XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException;

    /**
     * Takes the matched entry from the cursor and writes it.
     */
    public boolean export(ObjectRefCompiler compiler, EntryCursor cursor, ExportFilter filter, boolean stopOnError, boolean ignoreLocks)
            throws ObjectRefCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException {
        return exportMatching(compiler, cursor, filter, stopOnError, ignoreLocks, this);
    }

    /**
     * Takes one entry from the cursor and hands it to the compiler as a step of the given construct.
     */
    public static boolean exportMatching(ObjectRefCompiler compiler, EntryCursor cursor, ExportFilter filter, boolean stopOnError,
            boolean ignoreLocks, Condition construct) throws ObjectRefCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException {
        compiler.dispatch(construct, cursor.next(), filter, new RenderState(), stopOnError, ignoreLocks);
        return true;
    }

    public boolean isGroup() { return false; }

    public boolean isComposite() { return false; }

    /**
     * Every construct of a profile is tried, in order.
     */
    public boolean isActive() { return true; }

    /**
     * "consume no" holds back what the construct matches; a group hands its entries to its profile.
     */
    public boolean isExportable() { return isComposite() || !Boolean.FALSE.equals(enabled); }

    /**
     * A group writes nothing itself.
     */
    public boolean isSkipped() { return isGroup(); }

    /**
     * A collection is written (as a folder) only in the collection layout. The compiler retries a
     * step whose check failed for a while (TransientFailure).
     */
    public boolean applies(ObjectRefCompiler compiler, EvalContext2 entry) throws TransientFailure {
        return entry.isUnmarked() || isUnconditional();
    }

    /**
     * In the collection layout a matched collection is written itself instead of being searched.
     */
    public boolean isUnconditional() { return ProtocolVersion.isHttp2(folderLayout); }

    public String getDescription() { return description == null ? name : description; }

    public String describe() { return getDescription(); }

    public String getConstruct() { return name; }

    public void setName(String name) { this.name = name; }

    public void setEnabled(Boolean enabled) { this.enabled = enabled; }

    public Http getHttp() { return directoryRules; }

    public Http getDirectoryPathRules() { return directoryRules; }

    public void setDirectoryRules(Http rules) { this.directoryRules = rules; }

    public LockFile getLockFile() { return renameRules; }

    public LockFile getRenameRules() { return renameRules; }

    public void setLockFile(LockFile rules) { this.renameRules = rules; }

    public void setStyleSet(StyleSet expand) { this.expand = expand; }

    public boolean isExtracting() { return expand != null && expand.getEnabled(); }

    public boolean getDecompress() { return isExtracting(); }

    /**
     * "prepend asset name": the archive is unpacked into a folder named after the asset.
     */
    public boolean isNested() { return expand != null && expand.getLocked(); }

    public boolean getIncludeAssetName() { return isNested(); }

    public DiskWriteBenchmark getRequestSpec() { return related; }

    public DiskWriteBenchmark getRelated() { return related; }

    public void setDiskWriteBenchmark(DiskWriteBenchmark related) { this.related = related; }

    public ProtocolVersion getProtocolVersion() { return folderLayout; }

    public void setProtocolVersion(ProtocolVersion layout) { this.folderLayout = layout; }

    public void setFolderLayout(ProtocolVersion layout) { this.folderLayout = layout; }

    public RestClient getRestClient() { return metadata; }

    public void setRestClient(RestClient metadata) { this.metadata = metadata; }

    public int getMode() { return collisions; }

    public void setRenameMode(int collisions) { this.collisions = collisions; }

    public void setNameCollisions(int collisions) { this.collisions = collisions; }
}
