/*
 * Exports one entry, either as a data stream or as a symbolic link, beneath a destination
 * directory. exportStream first narrows the directory in up to three steps: an HTTP sub-path, an
 * asset folder and a lock path. requireWithin checks each step against the starting directory. It
 * then either extracts a supported archive into that directory or copies the stream to a single
 * file. After that it may write a ".meta.xml" sidecar and, if anything was written, passes the
 * final directory to processRequests. Failures are rethrown wrapped when ignoreErrors or logErrors
 * is set, and turned into a false result otherwise.
 */
package app.core;

import arc.archive.ArchiveRegistry;
import arc.export.matching.ObjectRefCompiler;
import arc.http.Http;
import arc.http.rest.RestClient;
import arc.lock.LockFile;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The fields are set once in the constructor and only read after that.
 */
public final class ArchiveExportHandler implements ExportHandler {

    private EvalContext2 parentEntry;
    private EvalContext2 entry;
    private Condition construct;
    /**
     * Passed as the byte count to notifyIdle and notifyFinished, and as the third argument of the
     * StreamCopy.copy call.
     */
    private long totalBytes;
    private ByteProgress reporter;
    private ExportFilter filter;
    /**
     * If ignoreErrors or logErrors is set, exportStream rethrows a failure wrapped with the entry
     * path and construct description. If both are false, it returns false instead. Both flags are
     * also passed on to processRequests.
     */
    private boolean ignoreErrors;
    private boolean logErrors;
    private ObjectRefCompiler exporter;
    
    public ArchiveExportHandler(ObjectRefCompiler exporter, EvalContext2 parentEntry, EvalContext2 entry, Condition construct, long totalByteCount, 
            ByteProgress reporter, ExportFilter filter, boolean ignoreErrors, boolean logErrors) {
        this.exporter = exporter;
        this.parentEntry = parentEntry;
        this.entry = entry;
        this.construct = construct;
        this.totalBytes = totalByteCount;
        this.reporter = reporter;
        this.filter = filter;
        this.ignoreErrors = ignoreErrors;
        this.logErrors = logErrors;
    }


    /* (non-Javadoc)
     * @see app.core.ExportHandler#exportStream(app.core.SeekableInputStream, java.io.File, app.core.XmlElement)
     */
    @Override
    public boolean exportStream(SeekableInputStream inputStream, File parentFile, XmlElement env) {
        // exportStream declares no checked exceptions, so this outer try sends every Throwable,
        // including the Exception built in the catch below, through sneakyThrow.
        try {
            // Set when an asset directory is created, an archive is extracted, a file is copied or
            // a sidecar is written. It decides whether processRequests and the completion
            // notifications run.
            boolean exported = false;
            
            // Path before any sub-directories are applied, or the last folder made below (a new
            // one); compared below when extracting archives
            String absolutePathBeforeUpdates = parentFile.getAbsolutePath();
            // Fixed before parentFile is reassigned. Every later requireWithin call measures
            // against this original directory, so stacked sub-paths cannot climb above it even
            // after parentFile has moved.
            final File exportRoot = parentFile;
            
            // Only unmarked entries get the idle notice. The matching finish notice below also
            // requires that something was exported.
            if (entry.isUnmarked()) {
                ObjectRefCompiler.notifyIdle(exporter, construct, entry, totalBytes);
            }
            
            try {
                // Handle HTTP sub-path
                Http http = construct.getHttp();
                if (http != null) {
                    String relPath = ObjectRefCompiler.buildHttpPath(exporter, entry, http);
                    // When the HTTP sub-path is empty, parentFile is left unchanged.
                    if (StringJoiner.isNotEmpty(relPath)) {
                        parentFile = requireWithin(exportRoot, new File(parentFile, relPath));
                        // The baseline moves only when the folder is newly made. An archive
                        // extracted straight into that new folder then counts as the same
                        // directory, so it is neither cleared nor renamed.
                        if (!parentFile.exists()) {
                            FileUtils.mkdirsWithPermissions(parentFile, ObjectRefCompiler.getPermissionMode(exporter));
                            absolutePathBeforeUpdates = parentFile.getAbsolutePath();
                        }
                    }
                }
                
                // Handle Asset specific logic
                ProtocolVersion protocolVersion = construct.getProtocolVersion();
                // The asset step runs only when isHttp2 accepts the protocol version and the entry
                // has a non-empty key.
                if (ProtocolVersion.isHttp2(protocolVersion) && StringJoiner.isNotEmpty(entry.key)) {
                    String version = null;
                    
                    int minorVersion = protocolVersion.getMinor();
                    // With no parent entry, version stays null. With a parent, it is the parent's
                    // label, or "/" when that label is null.
                    if (parentEntry != null) {
                        String masterId = parentEntry.label;
                        version = masterId;
                        if (version == null) {
                            version = "/";
                        }
                    }

                    // An asset is written in the folder of its parent path.
                    String key = entry.marked ? entry.key : PathUtil.splitLast(entry.key, "/", true).first;
                    // The asset folder computed by the exporter must still lie under exportRoot,
                    // or an IOException aborts the export through the catch below.
                    parentFile = requireWithin(exportRoot, ObjectRefCompiler.resolveAssetFile(exporter, parentFile, key, version, minorVersion));
                    
                    if (!parentFile.exists()) {
                        // The base directory MUST exist
                        FileUtils.mkdirsWithPermissions(parentFile, ObjectRefCompiler.getPermissionMode(exporter));
                        // Creating the asset directory alone marks the entry as exported, so
                        // processRequests and the completion notices run even if nothing else is
                        // written.
                        exported = true;
                        absolutePathBeforeUpdates = parentFile.getAbsolutePath();
                    }
                }
                
                String uniqueName = null;
                // Marked entries skip all writing, the sidecar and processRequests; the asset
                // directory step above is the only part that applies to them.
                if (!entry.marked) { // non-streaming-archive
                    MimeType contentType = entry.getProvider();
                    
                    // A null content type, or one ArchiveRegistry does not support, falls to the
                    // plain-file branch even when the construct is extracting.
                    if ((contentType != null && ArchiveRegistry.isSupported(contentType)) && construct.isExtracting()) {
                        // In this branch uniqueName is used only for the sidecar name.
                        uniqueName = entry.path;
                        // Stays true unless a lock path is appended, and is passed to
                        // extractArchive.
                        boolean isRootDir = true;
                        
                        // Nested constructs extract into a subfolder named after the entry path.
                        if (construct.isNested()) {
                            if (StringJoiner.isNotEmpty(entry.path)) {
                                parentFile = requireWithin(exportRoot, new File(parentFile, entry.path));
                            }
                        }
                    
                        // Apply lock path evaluation
                        LockFile lock = construct.getLockFile();
                        if (lock != null) {
                            String lockPath = ObjectRefCompiler.buildLockPathFor(exporter, entry, lock);
                            if (StringJoiner.isNotEmpty(lockPath)) {
                                parentFile = requireWithin(exportRoot, new File(parentFile, lockPath));
                                isRootDir = false;
                            }
                        }
                        
                        // The check runs before the stream is read. The exception goes to the
                        // catch below, which skips the unread bytes.
                        if (parentFile.exists() && parentFile.isFile()) {
                            throw new Exception("Destination is a file. Can't extract archive into a file!");
                        }
                        
                        if (inputStream != null) {
                            // Determine the desired export mode
                            int exportMode = construct.getMode();
                            // Mode 2 selects clearing the destination. Any other mode is handed to
                            // resolveUniqueFile to choose a directory.
                            boolean clearParent = exportMode == 2;
                            
                            // Compared against the path before any sub-directories were added, or
                            // the folder just made. If nothing was added, neither clearing nor
                            // renaming happens, so the original directory is never emptied.
                            boolean exportingToSameDir = StringJoiner.equalsNullSafe(absolutePathBeforeUpdates, parentFile.getAbsolutePath());
                            
                            // Unless extracting into the original directory, either clear the
                            // destination or pick a unique directory for the archive
                            if (!exportingToSameDir) {
                                if (clearParent) {
                                    // Deletes what the destination already holds. This is reached
                                    // only when the destination differs from the baseline path.
                                    FileUtils.deleteContents(parentFile);
                                } else {
                                    // This call may return null, in which case the stream is
                                    // drained below without extracting anything.
                                    parentFile = ObjectRefCompiler.resolveUniqueFile(exporter, exportMode, parentFile, null);
                                }
                            }
                            
                            if (parentFile != null) {
                                // The same reader instance is used afterwards to skip the bytes
                                // the archive left unread.
                                ProgressInputStream pInputStream = ObjectRefCompiler.createReader(exporter, inputStream);
                                ArchiveIterator archiveStream = ArchiveRegistry.createInputArchive(new StreamWrapper(pInputStream), contentType);
                                try {
                                    // exported is set only after extraction succeeds, and
                                    // archiveStream is closed even if extraction throws.
                                    ArchiveEntry2.extractArchive(archiveStream, parentFile, isRootDir, clearParent, false, null, true);
                                    exported = true;
                                } finally {
                                    archiveStream.close();
                                }
                                
                                // Skip whatever the archive left unread in the underlying stream
                                ArchiveIterator.skipEntryData(pInputStream);
                            } else {
                                // Reads exactly remaining() bytes, so the stream is consumed even
                                // when nothing is written.
                                Utils.readFully((InputStream) inputStream, inputStream.remaining());
                            }
                        }
                    } else {
                        uniqueName = entry.path;
                        // Apply lock path evaluation
                        LockFile lock = construct.getLockFile();
                        
                        // The default base name comes from lastSegment; a lock target can replace
                        // it below.
                        String fileNameBase = ObjectRefCompiler.lastSegment(exporter, uniqueName, entry);
                        
                        // With a non-empty lock path, the file name becomes lockPath + "." + base.
                        // For example, lockPath "out/x" with target "dat" gives "out/x.dat"; with
                        // no target it gives "out/x." followed by lastSegment.
                        if (lock != null) {
                            String lockPath = ObjectRefCompiler.buildLockPathFor(exporter, entry, lock);
                            if (StringJoiner.isNotEmpty(lockPath)) {
                                if (StringJoiner.isNotEmpty(lock.getTarget())) {
                                    fileNameBase = lock.getTarget();
                                }
                                if (StringJoiner.isNotEmpty(fileNameBase)) {
                                    lockPath += "." + fileNameBase;
                                }
                                uniqueName = lockPath; 
                            } else {
                                // With no lock path, the target acts as an extension that replaces
                                // the last dot suffix. For example, "data.csv" with "txt" becomes
                                // "data.txt" and "data" becomes "data.txt". Because endsWith does
                                // not look at the dot, a name such as "mytxt" is left unchanged.
                                String extension = lock.getTarget();
                                if (StringJoiner.isNotEmpty(extension) && 
                                        !uniqueName.endsWith(extension)) {
                                    int dotIndex = uniqueName.lastIndexOf(".");
                                    uniqueName = (dotIndex < 0 ? uniqueName : uniqueName.substring(0, dotIndex)) + "." + extension;
                                }
                            }
                        }
                        
                        if (inputStream != null) {
                            // The file is checked against exportRoot before any directory is
                            // created for it.
                            File file = requireWithin(exportRoot, new File(parentFile, uniqueName));
                            
                            // A missing parent is made; one that is not a directory fails the
                            // export with an exception.
                            FileUtils.mkdirsWithPermissions(parentFile, ObjectRefCompiler.getPermissionMode(exporter));
                            // Rechecks after mkdirs, because a file already at that path would
                            // leave parentFile unusable.
                            if (FileUtils.isDirectory(parentFile)) {
                                // A null result means no file should be written, so the stream is
                                // drained instead.
                                File targetFile = ObjectRefCompiler.resolveUniqueFile(exporter, construct.getMode(), file, null);
                                if (targetFile != null) {
                                    // Needed because uniqueName can contain subfolders, for
                                    // example when it comes from a lock path.
                                    FileUtils.createParentDirectories(targetFile);
                                    FileOutputStream outStream = new FileOutputStream(targetFile);
                                    try {
                                        // The writer wraps outStream with the reporter for
                                        // progress. The stream is closed in finally even if the
                                        // copy fails.
                                        StreamCopy.copy(inputStream, ObjectRefCompiler.createWriter(exporter, outStream, reporter), totalBytes);
                                    } finally {
                                        outStream.close();
                                    }
                                    exported = true;
                                    // Permissions are adjusted only after the stream has been
                                    // closed.
                                    FileUtils.makeOwnerReadableWritable(targetFile, false);
                                } else {
                                    Utils.readFully((InputStream) inputStream, inputStream.remaining());
                                }
                            } else {
                                throw new Exception("Destination: " + parentFile.toString() + 
                                        " is not a Directory. Error occurred while trying to export: " + 
                                        uniqueName);
                            }
                        }
                    }
                    
                    // A sidecar is written only when a REST client exists and its response has
                    // been read. Its content is env's string, or entry.node's string when env is
                    // null, encoded as UTF-8.
                    RestClient rest = construct.getRestClient();
                    if (rest != null && rest.isResponseRead()) {
                        String suffix = ".meta.xml";
                        // For example, "report.txt" gets the sidecar "report.txt.meta.xml". The
                        // suffix is also passed to resolveUniqueFile.
                        File targetFile = requireWithin(exportRoot, new File(parentFile, uniqueName + suffix));
                        File name1 = ObjectRefCompiler.resolveUniqueFile(exporter, construct.getMode(), targetFile, suffix);
                        if (name1 != null) {
                            FileOutputStream outStream = new FileOutputStream(name1);
                            try {
                                String content = (env != null) ? env.toString() : entry.node.toString(); 
                                outStream.write(content.getBytes("UTF-8"));
                                FileUtils.makeOwnerReadableWritable(name1, false);
                                exported = true;
                            } finally {
                                outStream.close();
                            }
                        }
                    }
                    
                    if (exported) {
                        // Receives the final parentFile, which resolveUniqueFile may have replaced
                        // in the archive branch.
                        ObjectRefCompiler.processRequests(exporter, construct, parentFile, entry, filter, ignoreErrors, logErrors);
                    }
                }
            } catch (Throwable t) {
                // Skip any bytes left in the stream
                if (inputStream != null) {
                    // Consumes whatever is left before the stream is closed in finally.
                    inputStream.skipAll();
                }
                
                if (ignoreErrors || logErrors) {
                    String errmsg = "Error processing file: " +
                        (StringJoiner.isEmpty(entry.path) ? "<no-name>" : entry.path) +
                        " [construct: " + construct.getDescription() + "]";
                    // The wrapped exception keeps the original as its cause. The finally block
                    // still closes the stream before the outer catch rethrows it.
                    throw new Exception(errmsg, t);
                } else {
                    return false;
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            
            // This point is reached only without an exception, and only unmarked entries that
            // exported something count as completed.
            if (entry.isUnmarked() && exported) {
                ObjectRefCompiler.markCompleted(exporter);
                ObjectRefCompiler.notifyFinished(exporter, construct, entry, totalBytes);
            }
            
            return exported;
        } catch (Throwable e) {
            // sneakyThrow rethrows the original throwable unchanged. Its RuntimeException return
            // type exists only so this throw statement compiles.
            throw sneakyThrow(e);
        }
    }

    /* (non-Javadoc)
     * @see app.core.ExportHandler#exportSymlink(java.io.File, app.core.ReferenceTarget)
     */
    @Override
    public boolean exportSymlink(File parentFile, ReferenceTarget link) throws IOException {
        // The link target is used as given. requireWithin applies to the link's own location, and
        // refuses later paths that pass through a link leading outside the export root.
        File linkTarget = new File(link.target);
        // Captured before parentFile is replaced by the asset folder, so both requireWithin checks
        // measure against the original directory.
        File exportRoot = parentFile;
        
        // Apply http protocol
        ProtocolVersion protocolVersion = construct.getProtocolVersion();
        // Unlike exportStream, the key is always cut at its last "/", the version is null whenever
        // the parent label is, and mkdirs runs even if the folder already exists.
        if (ProtocolVersion.isHttp2(protocolVersion) && StringJoiner.isNotEmpty(entry.key)) {
            String version = null;
            int minorVersion = protocolVersion.getMinor();
            if (parentEntry != null) {
                version = parentEntry.label;
            } 
            
            parentFile = requireWithin(exportRoot, ObjectRefCompiler.resolveAssetFile(exporter, parentFile, PathUtil.splitLast(entry.key, "/", true).first, version, minorVersion));
            FileUtils.mkdirsWithPermissions(parentFile, ObjectRefCompiler.getPermissionMode(exporter));
        }

        // The link is placed at entry.path inside the folder and must stay within exportRoot.
        File file = requireWithin(exportRoot, new File(parentFile, entry.path));
        
        File targetFile = ObjectRefCompiler.resolveUniqueFile(exporter, construct.getMode(), file, null);
        // A null result means the link is skipped; no finish notice is sent.
        if (targetFile == null) {
            return false;
        }
        // Fails with an IOException, such as FileAlreadyExistsException, if something already
        // exists at targetFile.
        Files.createSymbolicLink(targetFile.toPath(), linkTarget.toPath());
        
        // Sent for every created link, without an idle notice first and without checking
        // isUnmarked.
        ObjectRefCompiler.notifyFinished(exporter, construct, entry, totalBytes);
        
        return true;
    }

    // Ensures the file lies within the given directory
    private static File requireWithin(File dir, File file) throws IOException {
        // normalize resolves "..", so a path such as "root/../x" falls outside. Path.startsWith
        // compares whole components, so "/data2" is not inside "/data".
        Path root = dir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(root)) {
            throw new IOException("Path " + file + " lies outside of " + dir);
        }
        // Checks each ancestor strictly between root and target, but not the target itself.
        // toRealPath throws an IOException for a link that leads nowhere.
        for (Path p = target.getParent(); p != null && p.startsWith(root) && !p.equals(root); p = p.getParent()) {
            if (Files.isSymbolicLink(p) && !p.toRealPath().startsWith(root.toRealPath())) {
                throw new IOException("Path " + file + " lies outside of " + dir);
            }
        }
        return file;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, and T is inferred as RuntimeException at the call site,
        // so any Throwable passes through without being declared.
        throw (T) thrown;
    }

}
