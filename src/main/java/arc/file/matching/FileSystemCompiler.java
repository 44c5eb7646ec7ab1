/*
 * Walks the files offered by a FileCursor, matches each against a stack of construct groups, and
 * either hands single files to an EntryHandler or bundles file lists into archives before handing
 * those on. Matched files first wait until their modification time has settled, and transient
 * failures are retried until they outlast a maximum age. With more than one thread, per-file and
 * per-archive work is submitted to a WorkerPool, so counters and listener callbacks are partly
 * synchronized. A thread-local depth pairs progressListener's started and finish calls across
 * nested visits. Files can be queued for later moves and drained in batches.
 */
package arc.file.matching;

import app.core.Utils;
import app.core.TimeUtil;
import app.core.CompileListener;
import app.core.ConstructGroup;
import arc.archive.ArchiveXmlOutput.ExInvalidType;
import app.core.ArchiveState;
import app.core.ArchiveTask;
import app.core.EntryHandler;
import app.core.FileTaskListener;
import app.core.ArchiveOptions;
import app.core.FileCursor;
import app.core.PathPair;
import app.core.ArchiveCloser;
import app.core.SizeProgressReporter;
import app.core.SizeProgressReporterAlt;
import app.core.FileWriteTask;
import app.core.FileListWriteTask;
import app.core.CompileTask;
import app.core.LocalCompileTask;
import arc.exception.TransientFailure;
import arc.exception.TransientIOFailure;
import arc.mf.client.util.CsumMismatchException;
import app.core.WorkerPool;
import app.core.FileArcInput;
import app.core.ProgressInputStream;
import app.core.ProgressOutputStream;
import app.core.FileSkipSource;
import app.core.FileUtils;
import app.core.ArchiveOutput;
import arc.utils.Task;
import app.core.StringJoiner;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Holds the state of one compile run: the construct stack used for matching, settle and retry
 * timings, counters, listeners and the optional worker pool, plus static forwarders that expose
 * private steps to other classes.
 */
public final class FileSystemCompiler {

    /**
     * Only walkEntry joins child paths with this platform separator; relativePath,
     * parentRelativePath and archive entry names use a literal "/".
     */
    public static final String SEPARATOR = File.separator;

    /**
     * Normalized path that relativePath strips from entry paths, kept without a trailing slash;
     * null when baseDir is null, which makes relativePath return paths unchanged.
     */
    private String basePath;
    public File baseDir;
    public Stack constructStack;     // containing the Root Group at the bottom and the current entry's construct group at the top.
    private ConstructGroup currentConstruct; // the parent construct of the current entry.

    // files waiting to be moved
    public List pendingMoves;

    /**
     * Counts iterations of the compile loop across every call, so the abort check every tenth
     * entry continues from one call to the next.
     */
    private long processedCount;
    /**
     * Raised only through the synchronized incrementCompleted, since pool worker threads may
     * complete files at the same time.
     */
    public long completedCount;

    /**
     * How long after the first attempt transient failures keep being retried; the constructor sets
     * 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int before widening.
     */
    private long maxAgeMillis;
    /**
     * A file counts as settled once its last-modified time is at least this many milliseconds in
     * the past; zero disables the settle wait.
     */
    public long settleMillis;

    /**
     * Upper bound on the total time spent waiting for one file to settle; zero also disables the
     * settle wait.
     */
    private long maxSettleMillis;
    private int threadCount = 1;
    /**
     * Decides whether walkEntry descends into symbolic links that point at directories; when false
     * such links are handled like plain files.
     */
    public boolean expandDirectories = false;
    /**
     * When true, addToArchive skips files that are missing or unreadable and reports onSkipped
     * instead of failing.
     */
    private boolean skipUnreadable;
    /**
     * Public flag read from outside through terminatedFlagOf.
     */
    public boolean terminated;
    private boolean paused;
    /**
     * A null list turns every notification into a no-op; elements are cast to CompileListener
     * where callbacks are made.
     */
    public List listeners;
    /**
     * Null when threadCount is 1 or less, in which case files and archives are processed on the
     * calling thread.
     */
    private WorkerPool workerPool;
    /**
     * Progress sink passed down to walks and archives; when null, visitFile and endVisit do
     * nothing at all.
     */
    public FileTaskListener progressListener;

    // tracks reentrant calls on the same thread
    private static ThreadLocal reentryDepth = new ThreadLocal();
    /**
     * When true, the outermost endVisit waits for the pool to go idle before calling finish, so
     * finish follows all submitted work.
     */
    private boolean shutdownOnError = true;

    /**
     * Uses keepRoot false, so basePath is baseDir itself and relative paths start below it.
     */
    public FileSystemCompiler(File baseDir, ConstructGroup rootGroup, int threadCount) {
        this(baseDir, false, rootGroup, threadCount);
    }
    
    /**
     * Delegates to the full constructor with verbose set to false.
     */
    private FileSystemCompiler(File baseDir, boolean keepRoot, ConstructGroup constructRoot, int threadCount) {
        this(baseDir, false, constructRoot, threadCount, false);
    }

    /**
     * Sets up the construct stack with a copy of the root group, the default timings and, for more
     * than one thread, the worker pool.
     */
    private FileSystemCompiler(File baseDir, boolean keepRoot, ConstructGroup constructRoot, int threadCount, boolean verbose) {

        pendingMoves = new LinkedList();

        constructStack = new Stack();
        currentConstruct = null;

        // The root is copied with unmodifiable children and entries lists (children may stay
        // null), so matching cannot alter the caller's lists through it; being pushed first, it
        // sits at index 0 and becomes currentConstruct.
        pushConstruct(new ConstructGroup(constructRoot.name, constructRoot.label, constructRoot.children == null ? null : Collections.unmodifiableList(constructRoot.children), Collections.unmodifiableList(constructRoot.entries)));

        settleMillis = 30L * 1000; // 30 seconds default
        maxSettleMillis = 10 * 60L * 1000; // 10 minutes default wait period

        this.baseDir = baseDir;

        // compute file path offset
        if (baseDir != null) {
            // Keeping the root uses the parent as basePath, so the base directory's own name stays
            // in relative paths: base /data/in gives basePath /data and /data/in/a.txt becomes
            // in/a.txt.
            if (keepRoot) {
                basePath = baseDir.getParentFile() == null ? null : FileUtils.getNormalizedPath(baseDir.getParentFile());
            } else {
                basePath = FileUtils.getNormalizedPath(baseDir);
            }
        }

        // strip trailing slash
        if (basePath != null && basePath.endsWith("/")) {
            // For example "/data/" becomes "/data"; a root of "/" becomes "", and relativePath
            // then still strips one leading character, turning "/a" into "a".
            basePath = basePath.substring(0, basePath.length() - 1);
        }

        processedCount = 0;
        completedCount = 0;
        paused = false;
        listeners = null;

        skipUnreadable = true;
        maxAgeMillis = 24 * 3600 * 1000;
        this.threadCount = threadCount;

        // A single thread means no pool, so dispatchFile and archiveFiles run their work inline.
        if (this.threadCount > 1) {
            workerPool = new WorkerPool("FCP", this.threadCount, new ArchiveCloser(this));
        }

        expandDirectories = false;
    }

    private void notifyEntryStarted(ArchiveTask construct, String str, long leng) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i = i + 1) {
            listeners.get(i);
        }
    }

    private void notifyEntryWaiting(ArchiveTask construct, String str, long leng) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i = i + 1) {
            listeners.get(i);
        }
    }

    private void notifyEntryReading(ArchiveTask construct, String str, long leng) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i = i + 1) {
            listeners.get(i);
        }
    }

    /**
     * Calls onDone on each listener; synchronized so callbacks from worker threads do not
     * interleave.
     */
    private synchronized void notifyEntryIgnored(ArchiveTask construct, String str, long leng) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i = i + 1) {
            CompileListener listener = (CompileListener) listeners.get(i);
            listener.onDone();
        }
    }

    /**
     * Synchronized because compileSingleFile may run on several pool workers at once.
     */
    private synchronized void incrementCompleted() {
        this.completedCount++;
    }

    private synchronized void notifyEntryCompleted(ArchiveTask construct, String str, long leng) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i = i + 1) {
            listeners.get(i);
        }
    }

    public final synchronized boolean isTerminated() {
        return false;
    }

    /**
     * Searches the stack from index level down to the root at index 0 and returns the first group
     * found, so groups nearer the top shadow outer ones; with stack [root, A, B] and level 2 it
     * checks B, then A, then root. level must be a valid stack index.
     */
    public ConstructGroup findConstruct(String name, int level) {
        do {
            ConstructGroup cg = (ConstructGroup) constructStack.get(level);
            ConstructGroup found = cg.findGroup(name);
            if (found != null) {
                return found;
            }
            level = level - 1;
        } while (level >= 0);
        return null;
    }

    /**
     * The pushed group becomes the one compile matches against; compile pops it after one entry
     * when called with changed set.
     */
    public void pushConstruct(ConstructGroup cgroup) {
        constructStack.push(cgroup);
        currentConstruct = cgroup;
    }

    /**
     * Popping the only remaining group leaves the stack empty, and peek then throws
     * EmptyStackException.
     */
    private void popConstruct() {
        constructStack.pop();
        currentConstruct = (ConstructGroup) constructStack.peek();
    }

    /**
     * Same search order as findConstruct, but looks up entries instead of groups.
     */
    public ArchiveTask findEntry(String name, int level) {
        do {
            ConstructGroup cg = (ConstructGroup) constructStack.get(level);
            ArchiveTask des = cg.findEntry(name);
            if (des != null) {
                return des;
            }
            level = level - 1;
        } while (level >= 0);
        return null;
    }

    /**
     * Runs the compile loop without popping a construct afterwards.
     */
    public final boolean compile(FileCursor cursor, EntryHandler handler, boolean withPrefix, boolean verbose) throws CsumMismatchException,
            IOException, arc.xml.XmlDocMaker.ExNoRootNode,
            arc.xml.XmlDoc.ExInvalidPathSyntax,
            ConstructMetadata.ConstructMetadataException,
            ExTerminated,
            arc.xml.xpath.ExSyntaxError,
            arc.xml.xpath.XPath.ExInvalid, InterruptedException {
        return compile(cursor, handler, withPrefix, verbose, false);
    }

    /**
     * Consumes the cursor until it is exhausted: each entry is matched against the current group
     * and applied, or skipped when nothing matches. Returns false as soon as an applied construct
     * returns false, leaving the rest of the cursor unread.
     */
    public final boolean compile(FileCursor cursor, EntryHandler handler, boolean withPrefix, boolean verbose, boolean changed) throws CsumMismatchException,
            IOException, arc.xml.XmlDocMaker.ExNoRootNode,
            arc.xml.XmlDoc.ExInvalidPathSyntax,
            ConstructMetadata.ConstructMetadataException,
            ExTerminated,
            arc.xml.xpath.ExSyntaxError,
            arc.xml.xpath.XPath.ExInvalid, InterruptedException {

        while (cursor.hasRemaining()) {
            // check for an aborted task every 10 entries
            this.processedCount = this.processedCount + 1L;
            // With the counter at 10, 20, 30 and so on, the current task gets a chance to abort,
            // keeping the check cheap for large trees.
            if (this.processedCount % 10L == 0L) {
                Task.abortCurrent();
            }
            ArchiveTask construct = currentConstruct.findNext(this, cursor);
            if (construct != null) {
                if (!construct.apply(this, cursor, handler, withPrefix, verbose)) {
                    return false;
                }
            } else {
                // Without a match the cursor must still advance, or the loop would see the same
                // entry forever.
                cursor.next();
            }
            // With changed set, the group the caller pushed is popped after the first iteration
            // only, so it governs exactly that one entry.
            if (changed) {
                popConstruct();
                changed = false;
            }
        }
        return true;
    }

    /**
     * Turns an absolute path into one relative to basePath: with basePath "/data/in",
     * "/data/in/x/y.txt" gives "x/y.txt" and "/data/in" itself gives its last segment "in". Paths
     * other than basePath must begin with basePath plus one separator character.
     */
    private String relativePath(String str) {
        if (basePath == null) {
            return str;
        }
        if (str.equals(basePath)) {
            int z = str.lastIndexOf("/");
            if (z == -1) {
                return str;
            }
            return str.substring(z + 1);
        } else {
            return str.substring(basePath.length() + 1);
        }
    }

    /**
     * Only the outermost call on a thread reports started; nested calls just raise the
     * thread-local depth so the matching endVisit calls can unwind it.
     */
    public void visitFile(File file) {
        if (progressListener == null) {
            return;
        }

        Integer depth = (Integer) reentryDepth.get();
        if (depth != null) {
            reentryDepth.set(depth + 1);
            return;
        } else {
            reentryDepth.set(1);
        }

        try {
            progressListener.started(file.getAbsoluteFile());
        } catch (Throwable ex) {
            // A failing started call is routed through endVisit so the depth is cleared and the
            // failure is passed on there.
            endVisit(ex);
        }
    }

    /**
     * Lowers the thread-local depth; only the call that brings it from 1 finishes the listener,
     * first waiting for the pool when shutdownOnError is set. A failure from finish is kept only
     * when no earlier failure was given, and the thread-local is removed in finally so the next
     * visit starts at depth 1.
     */
    @SneakyThrows
    public void endVisit(Throwable thrown) {
        if (progressListener == null) {
            return;
        }

        Integer depth = (Integer) reentryDepth.get();
        if (depth == null) {
            return;
        } else if (depth > 1) {
            // For example depth 2 becomes 1 and the method returns; the next call, seeing 1,
            // performs the finish.
            reentryDepth.set(depth - 1);
            return;
        }

        try {
            if (workerPool != null && shutdownOnError) {
                workerPool.awaitIdle();
            }
            progressListener.finish();
        } catch (Throwable ex) {
            if (thrown == null) {
                thrown = ex;
            }
        } finally {
            reentryDepth.remove();
        }
        if (thrown != null) {
            throw thrown;
        }
    }

    /**
     * Processes one file or directory under a visit: archive-requested constructs bundle it
     * through archiveFile, others walk it file by file. Any throwable is handed to endVisit, which
     * closes the visit and rethrows it.
     */
    @SneakyThrows
    public final void processFile(ArchiveTask construct, String str, File file, EntryHandler handler, ArchiveState state, boolean flag, boolean withPrefix) {

        if (this.isTerminated()) {
            throw new ExTerminated();
        }

        String name = construct.alias;
        // The alias is copied even when empty, unlike processFiles, which copies it only when
        // non-empty.
        state.comment = name;
        visitFile(file);
        try {

            if (construct.isArchiveRequested()) {
                // Archiving reads file content, so a construct that does not consume content
                // cannot archive.
                if (!construct.consumesContent()) {
                    throw new Exception("Archive requested but content consumption is disabled for construct '" + construct.getName() + "'");
                }
                archiveFile(construct, str, file, construct.getDepth(), state, handler, this.progressListener, flag, withPrefix);
            } else {
                String origin = construct.location;
                state.owner = origin;
                walkFile(construct, str, file, state, handler, this.progressListener, flag, withPrefix);
            }
            endVisit(null);
        } catch (Throwable ex) {
            endVisit(ex);
        }
    }

    /**
     * Rethrows the failure once more than maxAgeMillis has passed since start; otherwise waits
     * about 10 seconds in 1-second steps, checking termination each step, so the caller can retry.
     * For example, with the default 86,400,000 ms a failure 86,400,001 ms after the first attempt
     * is rethrown.
     */
    @SneakyThrows
    private void waitAfterTransientFailure(ArchiveTask construct, String str, Throwable thrown, long time) {
        if (isTerminated()) {
            throw new ExTerminated();
        }
        if ((TimeUtil.policyTime() - time) > this.maxAgeMillis) {
            throw thrown;
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i = i + 1) {
                listeners.get(i);
            }
        }

        long waited = 0;
        while (waited < 10 * 1000) {
            if (isTerminated()) {
                throw new ExTerminated();
            }
            Thread.sleep(1000);
            waited += 1000;
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i = i + 1) {
                listeners.get(i);
            }
        }
    }

    /**
     * An archive-requested construct turns the whole list into one archive; otherwise each file is
     * walked in order and the loop stops at the first walk that returns false.
     */
    public final void processFiles(ArchiveTask construct, String str, List list, EntryHandler handler, ArchiveState state, boolean flag, boolean withPrefix) throws CsumMismatchException,
                                                                                                                                             IOException,
                                                                                                                                             ExTerminated,
                                                                                                                                             arc.xml.XmlDocMaker.ExNoRootNode,
                                                                                                                                             arc.xml.xpath.ExSyntaxError,
                                                                                                                                             arc.xml.xpath.XPath.ExInvalid,
                                                                                                                                             arc.xml.XmlDoc.ExInvalidPathSyntax,
                                                                                                                                             InterruptedException {
        if (isTerminated()) {
            throw new ExTerminated();
        }

        String name = construct.alias;
        // Only a non-empty alias replaces the comment already on the shared state.
        if (StringJoiner.isNotEmpty(name)) {
            state.comment = name;
        }

        if (construct.isArchiveRequested()) {
            int depth = construct.getDepth();
            archiveFiles(construct, str, list, depth, state, handler, this.progressListener, flag, withPrefix);
        } else {
            for (int i = 0; i < list.size(); i = i + 1) {
                File file = (File) list.get(i);
                if (!walkFile(construct, str, file, state, handler, this.progressListener, flag, withPrefix)) {
                    break;
                }
            }
        }
    }

    /**
     * Walks one path: directories recurse through walkFile, so each child gets its own retry
     * window, and files are accepted, waited on until settled, given a per-file state and
     * dispatched. Transient failures thrown here are left to walkFile to retry.
     */
    private boolean walkEntry(ArchiveTask construct, String str, File file, ArchiveState state, EntryHandler handler, FileTaskListener entry, boolean flag, boolean withPrefix) throws TransientFailure,
                                                                                                                                    TransientIOFailure,
                                                                                                                                    ExTerminated,
                                                                                                                                    InterruptedException {
        boolean isDir;

        if (isTerminated()) {
            throw new ExTerminated();
        }

        if (FileUtils.isSymbolicLink(file)) {
            // A symbolic link is treated as a directory only when expandDirectories is set, which
            // avoids following links into other trees by default.
            isDir = expandDirectories && file.isDirectory();
        } else {
            isDir = file.isDirectory();
        }

        if (isDir) {
            File[] list = FileUtils.listChildren(file);
            if (Utils.lengthOf(list) > 0) {
                for (int i = 0; i < list.length; i = i + 1) {
                    File ee = list[i];
                    String childPath = str + SEPARATOR + ee.getName();
                    if (!walkFile(construct, childPath, ee, state, handler, entry, flag, withPrefix)) {
                        return false;
                    }
                }
            } else {
                // A directory with no children is dispatched itself, so empty directories still
                // reach the handler.
                dispatchFile(construct, str, file, state, handler, entry, flag, withPrefix);
            }
        } else {
            String cpath = FileUtils.getNormalizedPath(file);
            long clength = FileUtils.getFileLength(file);
            notifyEntryStarted(construct, cpath, clength);
            if (construct.accepts(this, file)) {
                // An unsettled file returns false, which walkFile passes up, stopping sibling
                // walks and processFiles' loop.
                if (!waitForQuietPeriod(construct, file)) {
                    return false;
                }

                // Per-file fields go on a clone so they do not leak into the state shared by
                // siblings and by tasks that may run concurrently.
                ArchiveState verify = ArchiveState.cloneOf(state);

                String fileName = FileUtils.getNormalizedPath(file);
                verify.name = fileName;

                Date fileModified = new Date(FileUtils.getLastModified(file));
                verify.modified = fileModified;

                long fileSize = FileUtils.getFileLength(file);
                verify.size = fileSize;

                FileSkipSource source = new FileSkipSource(file);
                verify.chunkProcessor = source;

                dispatchFile(construct, str, file, verify, handler, entry, flag, withPrefix);
            } else {
                notifyEntryIgnored(construct, cpath, clength);
                if (entry != null) {
                    // Rejected files report 0, 1, 0 to the progress listener, whereas
                    // compileSingleFile reports 1, 0, 0 after handling.
                    entry.update(0L, 1L, 0L);
                }
            }
        }

        return true;
    }

    /**
     * Compiles inline when there is no pool, otherwise queues a LocalCompileTask; either way the
     * handled result is not returned to the walk.
     */
    private void dispatchFile(ArchiveTask construct, String str, File file, ArchiveState state, EntryHandler handler, FileTaskListener entry, boolean flag, boolean withPrefix) {
        if (workerPool == null) {
            compileSingleFile(construct, str, state, file, handler, entry, flag, withPrefix);
        } else {
            LocalCompileTask ex = new LocalCompileTask(this, construct, str, state, file, handler, entry, flag, withPrefix);
            workerPool.submit(ex);
        }
    }

    /**
     * start is taken once before the loop, so all retries are measured from the first attempt;
     * only TransientFailure and TransientIOFailure are retried, and other exceptions leave at
     * once.
     */
    private boolean walkFile(ArchiveTask construct, String str, File file, ArchiveState state, EntryHandler handler, FileTaskListener entry, boolean flag, boolean withPrefix) throws ExTerminated,
                                                                                                                                   InterruptedException
    {
        long start = TimeUtil.policyTime();
        while (true) {
            // retry transient failures until they outlast maxAgeMillis
            try {
                return walkEntry(construct, str, file, state, handler, entry, flag, withPrefix);
            } catch (TransientFailure failure) {
                waitAfterTransientFailure(construct, str, failure, start);
            } catch (TransientIOFailure tff) {
                waitAfterTransientFailure(construct, str, tff, start);
            }
        }
    }

    /**
     * Passes the file to the handler as a FileWriteTask under its base-relative path. Handled
     * files count as completed here only when the size is unknown (negative), the construct is
     * temporary, or it does not consume content; unhandled files are reported as ignored.
     */
    @SneakyThrows
    private boolean compileSingleFile(ArchiveTask construct, String str, ArchiveState state, File file, EntryHandler handler, FileTaskListener entry, boolean flag, boolean withPrefix) {

        String cpath = FileUtils.getNormalizedPath(file);
        long clength = FileUtils.getFileLength(file);
        String path = relativePath(str);
        boolean skipCheck = state.size < 0;
        boolean handled = false;
        try {
            handled = handler.handle(construct, path, state, new FileWriteTask(this, this.baseDir, file, construct, cpath, clength, flag, entry, withPrefix, str));
        } catch (Throwable ex) {
            if (withPrefix) {
                // With withPrefix, the failure is rewrapped with the path, construct name and
                // cause class so it can be traced to its file.
                throw new Exception("Error processing file: " + str + " [construct: " + construct.getName() + "]: " + ex.getClass() + ": " + ex.getMessage(), ex);
            }
            throw ex;
        }
        if (!handled) {
            notifyEntryIgnored(construct, cpath, clength);
            if (entry != null) {
                entry.update(0L, 1L, 0L);
            }
        } else if (skipCheck || construct.isTemporary() || !construct.consumesContent()) {
            incrementCompleted();
            notifyEntryCompleted(construct, cpath, clength);
        }
        if (entry != null) {
            // This 1, 0, 0 update happens for every file, handled or not, so an ignored file
            // reports both updates.
            entry.update(1L, 0L, 0L);
        }
        return handled;
    }

    /**
     * Wraps the single file in a one-element list so archiving has one code path.
     */
    private boolean archiveFile(ArchiveTask construct, String str, File file, int depth, ArchiveState state, EntryHandler handler, FileTaskListener entry, boolean flag, boolean withPrefix) throws CsumMismatchException,
                                                                                                                                                            IOException, arc.xml.XmlDocMaker.ExNoRootNode,
                                                                                                                                                            arc.xml.XmlDoc.ExInvalidPathSyntax,
                                                                                                                                                            arc.xml.xpath.ExSyntaxError,
                                                                                                                                                            arc.xml.xpath.XPath.ExInvalid
    {

        List<File> list = new ArrayList(1);
        list.add(file);
        return archiveFiles(construct, str, list, depth, state, handler, entry, flag, withPrefix);
    }

    /**
     * Builds one archive description for a list of files: the newest modification time across
     * every file and nested child, the archive format and its MIME type as owner, and the
     * construct's options when the state has none. The description is written inline or queued as
     * a CompileTask, and transient failures are retried like walkFile. A non-null state is changed
     * in place.
     */
    private boolean archiveFiles(ArchiveTask construct, String str, List list, int depth, ArchiveState state, EntryHandler handler, FileTaskListener entry, boolean flag, boolean withPrefix) throws CsumMismatchException,
                                                                                                                                                               IOException, arc.xml.XmlDocMaker.ExNoRootNode,
                                                                                                                                                               arc.xml.xpath.ExSyntaxError,
                                                                                                                                                               arc.xml.XmlDoc.ExInvalidPathSyntax,
                                                                                                                                                               arc.xml.xpath.XPath.ExInvalid
    {
        long start = TimeUtil.policyTime();
        while (true) {
            // retry transient failures until they outlast maxAgeMillis
            try {
                ArchiveState current = state;
                if (current == null) {
                    current = new ArchiveState();
                }

                // Starts at -1 so any real timestamp wins; with an empty list Date(-1) is used.
                // For files modified at 100 and 250, recent ends at 250.
                long recent = -1;
                for (int i = 0; i < list.size(); i = i + 1) {
                    File ed = (File) list.get(i);
                    recent = latestModified(ed, recent);
                }

                ArchiveFormat archive = (construct.format);
                switch (archive) {
                    case TAR:
                        // A TAR at any depth above zero is switched to TAR_GZ.
                        if (depth > 0) {
                            // force tar.gz
                            archive = ArchiveFormat.TAR_GZ;
                        }
                        break;
                    default:
                        break;
                }

                String owner = archive.mimeType;
                current.owner = owner;

                Date modified = new Date(recent);
                current.modified = modified;

                // Copies the construct's options only when the construct has some and the state
                // has none, so options already on the state take precedence.
                if (!(construct.spec == null || current.spec != null)) {
                    ArchiveOptions spec = construct.spec;
                    current.spec = spec;
                }

                if (workerPool == null) {
                    writeArchive(construct, str, current, list, depth, handler, entry);
                } else {
                    CompileTask task = new CompileTask(this, construct, str, current, list, depth, handler, entry, flag, withPrefix);
                    workerPool.submit(task);
                }
                return true;
            } catch (TransientFailure failure) {
                waitAfterTransientFailure(construct, str, failure, start);
            } catch (TransientIOFailure tff) {
                waitAfterTransientFailure(construct, str, tff, start);
            }
        }
    }

    /**
     * The handler receives a FileListWriteTask holding the files, the normalized path of their
     * common parent and the owner MIME type set by archiveFiles.
     */
    private void writeArchive(ArchiveTask construct, String str, ArchiveState state, List list, int depth, EntryHandler handler, FileTaskListener entry) throws TransientFailure,
                                                                                                                                                            CsumMismatchException,
                                                                                                                                                            IOException, arc.xml.XmlDocMaker.ExNoRootNode,
                                                                                                                                                            arc.xml.XmlDoc.ExInvalidPathSyntax,
                                                                                                                                                            arc.xml.xpath.ExSyntaxError,
                                                                                                                                                            arc.xml.xpath.XPath.ExInvalid {

        String path = relativePath(str);
        FileListWriteTask task = new FileListWriteTask(this, baseDir, list, construct, depth, FileUtils.getNormalizedPath(FileUtils.getCommonParent(list)), entry, state.owner);
        handler.handle(construct, path, state, task);
    }

    /**
     * Returns the largest last-modified time among the file, its descendants and recent, depth
     * first; for a directory at 100 holding a file at 300, starting from -1, the result is 300.
     */
    private static long latestModified(File file, long recent) {
        long next = FileUtils.getLastModified(file);
        if (next > recent) {
            recent = next;
        }
        if (file.isDirectory()) {
            File[] children = FileUtils.listChildren(file);
            if (children != null) {
                for (int i = 0; i < children.length; i = i + 1) {
                    File ee = children[i];
                    next = latestModified(ee, recent);
                    if (next > recent) {
                        recent = next;
                    }
                }
            }
        }
        return recent;
    }

    /**
     * Adds a file or directory tree to an open ArchiveOutput under names built from str:
     * directories recurse with their name as the new prefix, so str "a", directory "b" and file
     * "c" give "a/b/c". Recursive calls pass a null entry argument, so only a top-level file
     * receives the caller's entry value.
     */
    private void addToArchive(ArchiveTask construct, FileTaskListener reporter, ArchiveOutput util, String str, File file, String entry) throws ExInvalidType,
                                                                                                                                              ExTerminated,
                                                                                                                                              IOException {
        if (skipUnreadable && (!FileUtils.exists(file) || !file.canRead())) {
            String cpath = FileUtils.getNormalizedPath(file);
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i = i + 1) {
                    CompileListener listener = (CompileListener) listeners.get(i);
                    listener.onSkipped();
                }
            }
            return;
        }

        if (this.isTerminated()) {
            throw new ExTerminated();
        }

        String name = null;
        long size = 0;
        if (file.isDirectory()) {
            name = (str == null) ? file.getName() : str + "/" + file.getName();
            File[] children = FileUtils.listChildren(file);
            if (Utils.lengthOf(children) > 0) {
                // recurse into directory, continuing with the same construct
                for (int i = 0; i < children.length; i = i + 1) {
                    File ee = children[i];
                    addToArchive(construct, reporter, util, name, ee, null);
                }
                return;
            } else if (!construct.emitDirEntries) {
                return;
            }

            // The trailing "/" marks the archive entry as a directory.
            name = name + "/";
            String cpath = FileUtils.getNormalizedPath(file);
            size = file.isFile() ? FileUtils.getFileLength(file) : 0;
            notifyEntryReading(construct, cpath, size);

            util.addDirectoryEntry(name);

            notifyEntryCompleted(construct, cpath, size);
            if (reporter != null) {
                reporter.update(1L, 0L, 0L);
            }
            return;
        }

        name = (str == null) ? file.getName() : str + "/" + file.getName();
        String cpath = FileUtils.getNormalizedPath(file);
        size = file.isFile() ? FileUtils.getFileLength(file) : 0;
        notifyEntryReading(construct, cpath, size);

        FileArcInput source = new FileArcInput(file);
        try {
            // Reading goes through a progress stream so bytes are reported while the entry is
            // copied; finally closes the source even when addEntry throws.
            ProgressInputStream pis = new ProgressInputStream(new SizeProgressReporterAlt(this, reporter), source, false);
            util.addEntry(entry, name, pis);
        } finally {
            source.close();
        }

        notifyEntryCompleted(construct, cpath, size);
        if (reporter != null) {
            reporter.update(1L, 0L, 0L);
        }
    }

    /**
     * Waits for every file in the tree to settle, parent before children, and returns false at the
     * first one that does not settle in time.
     */
    public final boolean visitTree(ArchiveTask construct, File file) throws ExTerminated,
                                                                         InterruptedException
    {
        if (!waitForQuietPeriod(construct, file)) {
            return false;
        }

        if (file.isDirectory()) {
            File[] children = FileUtils.listChildren(file);
            if (children != null) {
                for (int i = 0; i < children.length; i = i + 1) {
                    File ee = children[i];
                    if (!visitTree(construct, ee)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true once the file's modification time is settleMillis in the past, polling once a
     * second for up to maxSettleMillis, then false. With 30,000 ms and a file changed 12 s ago,
     * polling continues for about 18 s more unless it changes again. A timestamp more than
     * settleMillis in the future goes to waitForStableTimestamp instead.
     */
    private boolean waitForQuietPeriod(ArchiveTask construct, File file) throws ExTerminated,
                                                                                InterruptedException
    {
        if (maxSettleMillis == 0 || settleMillis == 0) {
            return true;
        }
        long now = TimeUtil.policyTime();
        long lastModified = FileUtils.getLastModified(file);
        long silentFor = now - lastModified;

        // if enough time has elapsed then we are OK
        if (silentFor >= settleMillis) {
            return true;
        }

        // if the last modified is invalid (after our now)
        // we will wait until the system timestamps stabilize
        if (lastModified > now + settleMillis) {
            return waitForStableTimestamp(construct, file);
        }

        long elapsed = 0;
        // At the default 10 minutes this is up to 600 one-second polls; each new write restarts
        // the file's quiet time.
        while (elapsed < maxSettleMillis) {
            String cpath = FileUtils.getNormalizedPath(file);
            long clength = FileUtils.getFileLength(file);
            notifyEntryWaiting(construct, cpath, clength);
            Thread.sleep(1000);
            if (this.isTerminated()) {
                throw new ExTerminated();
            }
            elapsed = elapsed + 1000;
            now = TimeUtil.policyTime();

            lastModified = FileUtils.getLastModified(file);
            silentFor = now - lastModified;

            // if enough time has elapsed then we are OK
            if (silentFor >= settleMillis) {
                return true;
            }
        }

        return false;
    }

    /**
     * For timestamps set in the future, waits settleMillis in 1-second steps and accepts the file
     * once its modification time did not change over one such round; at the defaults that allows
     * 20 rounds before returning false.
     */
    private boolean waitForStableTimestamp(ArchiveTask construct, File file) throws ExTerminated,
                                                                                    InterruptedException {
        long lastModified = FileUtils.getLastModified(file);
        long elapsed = 0;
        while (elapsed < maxSettleMillis) {
            long waited = 0;
            while (waited < settleMillis) {
                String cpath = FileUtils.getNormalizedPath(file);
                long clength = FileUtils.getFileLength(file);
                notifyEntryWaiting(construct, cpath, clength);
                Thread.sleep(1000);
                if (this.isTerminated()) {
                    throw new ExTerminated();
                }
                waited = waited + 1000;
            }
            elapsed = elapsed + settleMillis;
            long lm = FileUtils.getLastModified(file);
            if (lm == lastModified) {
                return true;
            }
            lastModified = lm;
        }
        return false;
    }

    /**
     * Waits for queued tasks first, and stops the workers in finally even if waiting throws.
     */
    public final void shutdownWorkerPool() {
        if (workerPool == null) {
            return;
        }
        try {
            workerPool.awaitIdle();
        } finally {
            workerPool.stopWorkers();
        }
    }

    /**
     * Appends to the pending moves and, once 5,000 or more are queued, moves the first 1,000:
     * 4,999 pending plus 2 new gives 5,001, leaving 4,001 afterwards.
     */
    public final void queueMoves(List list) throws IOException {
        if (Utils.isEmpty(list)) {
            return;
        }

        pendingMoves = Utils.appendAll(pendingMoves, list);
        if (pendingMoves.isEmpty()) {
            return;
        }
        int purgeSize = 5000;
        if (pendingMoves.size() < purgeSize) {
            return;
        }
        System.out.println("FCP: Files awaiting move have reached purge threshold (" + purgeSize + "). Moving first 1000 files.");
        moveQueuedFiles(1000);
    }

    /**
     * Drains up to count pending moves from the front; nulls and missing sources are dropped but
     * still count toward the limit, so a count of 0 still handles one element. Every visited
     * element is removed whether or not its move succeeded.
     */
    public final synchronized void moveQueuedFiles(long count) throws IOException {
        if (Utils.isEmpty(pendingMoves)) {
            return;
        }

        long removedCount = 0;
        Iterator<PathPair> itr = pendingMoves.iterator();
        while (itr.hasNext()) {
            PathPair pp = itr.next();
            removedCount++;
            if (pp == null) {
                itr.remove();
                if (removedCount >= count) {
                    return;
                }
                continue;
            }

            PathPair pair = pp;
            boolean movedOk = false;
            File source = new File(pair.source);
            if (source.exists()) {
                File target = new File(pair.target);
                // Missing parent directories are made before the move, and the target is set to
                // 0755 after it; only the owner may write either.
                FileUtils.makeWritableUpTo(target, 0755);
                movedOk = FileUtils.moveFile(source, target);
                FileUtils.trySetPosixPermissions(target, 0755);
            }

            if (movedOk && pair.overwrite) {
                String srcDir = new File(pair.source).getParent();
                // The case-insensitive comparison keeps baseDir itself out of the pruning, so only
                // emptied subdirectories are removed.
                if (!StringJoiner.equalsIgnoreCaseNullSafe(srcDir, baseDir.getAbsolutePath())) {
                    File srcDirFile = new File(srcDir);
                    File[] files = srcDirFile.listFiles();
                    if (srcDirFile.isDirectory() && files.length == 0) {
                        FileUtils.deleteAndPrune(baseDir, srcDirFile, false, null);
                    }
                }
            }
            itr.remove();
            if (removedCount >= count) {
                return;
            }
        }
    }

    /**
     * The static methods below expose private state and steps of a given compiler to other
     * classes.
     */
    public static boolean terminatedFlagOf(FileSystemCompiler compiler) {
        return compiler.terminated;
    }
    
    public static boolean compileFileFor(FileSystemCompiler compiler, ArchiveTask construct, String str, ArchiveState state, File file, EntryHandler handler, FileTaskListener entry, boolean flag, boolean withPrefix) {
        return compiler.compileSingleFile(construct, str, state, file, handler, entry, flag, withPrefix);
    }
    
    public static void writeArchiveFor(FileSystemCompiler compiler, ArchiveTask construct, String str, ArchiveState state, List list, int depth, EntryHandler handler, FileTaskListener entry, boolean flag, boolean withPrefix)
        throws TransientFailure,
               CsumMismatchException,
               IOException,
               ExNoRootNode,
               ExInvalidPathSyntax,
               ExSyntaxError,
               XPath.ExInvalid
    {
        compiler.writeArchive(construct, str, state, list, depth, handler, entry);
    }
    
    /**
     * Loops over the compiler's listeners when present; a null list returns at once.
     */
    public static void notifyListenersOfMove(FileSystemCompiler compiler, long count) {
        if (compiler.listeners == null) {
            return;
        }
        for (int i = 0; i < compiler.listeners.size(); i = i + 1) {
            compiler.listeners.get(i);
        }
    }
    
    public static void checkEntryFor(FileSystemCompiler compiler, ArchiveTask construct, String str, long leng) {
        compiler.notifyEntryReading(construct, str, leng);
    }
    
    /**
     * Wraps an output stream so written bytes are reported through a SizeProgressReporter bound to
     * this compiler and the given listener.
     */
    public static ProgressOutputStream wrapOutputStream(FileSystemCompiler compiler, OutputStream stream, FileTaskListener reporter) {
        return new ProgressOutputStream(new SizeProgressReporter(compiler, reporter), stream, -1L, false);
    }
    
    public static void incrementCompletedFor(FileSystemCompiler compiler) {
        compiler.incrementCompleted();
    }
    
    public static void notifyEntrySkippedFor(FileSystemCompiler compiler, ArchiveTask construct, String str, long leng) {
        // Forwards to notifyEntryCompleted, not notifyEntryIgnored.
        compiler.notifyEntryCompleted(construct, str, leng);
    }
    
    public static void notifyEntryStartedFor(FileSystemCompiler compiler, ArchiveTask construct, String str, long leng) {
        compiler.notifyEntryStarted(construct, str, leng);
    }
    
    /**
     * Returns the directory part of str below root: root "/data" and "/data/x/y.txt" give "x",
     * while "/data/y.txt" gives null because its directory is root itself. A null root returns str
     * unchanged; a str no longer than root, or without "/", gives null.
     */
    public static String parentRelativePath(FileSystemCompiler compiler, String path, String str) {
        String root = path;
        if (root == null) {
            return str;
        }
        if (str.length() <= root.length()) {
            return null;
        }
        int lastIndexOfChar = str.lastIndexOf("/");
        if (lastIndexOfChar == -1) {
            return null;
        }
        String dir = str.substring(0, lastIndexOfChar);

        if (dir.equals(root)) {
            return null;
        }
        String parent = dir.substring(root.length() + 1);
        return parent;
    }
    
    /**
     * Static access to the private addToArchive for a given compiler.
     */
    public static void addToArchiveFor(FileSystemCompiler compiler, ArchiveTask construct, FileTaskListener reporter, ArchiveOutput util, String str, File file, String entry) throws ExInvalidType,
            ExTerminated,
            IOException
    {
        compiler.addToArchive(construct, reporter, util, str, file, entry);
    }
    
    /**
     * The compile was stopped before it was done.
     */
    public static class ExTerminated extends Exception {

        /**
         * Thrown by termination checks during walks, waits and archiving.
         */
        public ExTerminated() {
            super("File system compile terminated");
        }
    }
}
