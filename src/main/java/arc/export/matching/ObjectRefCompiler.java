/*
 * Runs an export by walking an entry cursor and, for each entry, taking the first active Condition
 * in the current Profile scope that matches it, then exporting, skipping or reporting that entry.
 * Single steps go through dispatch, then tryProcess, then runStep. tryProcess retries transient
 * failures for up to a day, and runStep runs on the calling thread or on a WorkerPool when
 * parallelism is above one. A per-thread depth counter makes the ByteProgress lifecycle begin only
 * at the outermost processAll call and end only when that call unwinds, after queued work drains.
 * Static helpers let handler and task classes reach private members, build output and lock paths,
 * choose non-clashing file names, and wrap streams with progress reporting.
 */
package arc.export.matching;

import app.core.Condition;
import app.core.TimeUtil;
import app.core.EvalContext2;
import app.core.ExportFilter;
import app.core.TaskConsumer;
import app.core.ReportingByteSink;
import app.core.TerminableByteSink;
import app.core.FileExportHandler;
import app.core.ArchiveExportHandler;
import app.core.ExportTask;
import app.core.ProgressListener;
import app.core.EntryCursor;
import app.core.Profile;
import app.core.ByteProgress;
import app.core.ReadBuffer;
import app.core.Expression;
import app.core.FunctionRegistry;
import app.core.EvalContext3;
import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.exception.TransientFailure;
import arc.exception.TransientIOFailure;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.parser.FunctionCompiler;
import arc.http.Http;
import arc.http.rest.RestClient;
import arc.http.soap.HTTPSoapDestination;
import app.core.RenderState;
import app.core.DiskWriteBenchmark;
import arc.lock.Lock;
import arc.lock.LockFile;
import app.core.WorkerPool;
import app.core.SeekableInputStream;
import app.core.ErrorLog;
import app.core.ProgressInputStream;
import app.core.ProgressOutputStream;
import app.core.XmlElement;
import app.core.FileUtils;
import app.core.PathUtil;
import arc.utils.Task;
import app.core.StringJoiner;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ObjectRefCompiler
{
    /**
     * Root context passed to every ArchiveExportHandler that runStep creates.
     */
    public EvalContext2 root;
    /**
     * Normalized request keys that processRequests has already handled, kept so that a repeated
     * key is exported once; reads and writes go through the synchronized addIfAbsent.
     */
    private List seenNames;

    /**
     * Counts every cursor entry examined by processAll across all calls; it is not synchronized.
     */
    private long iterationCount;

    /**
     * Changed only through the synchronized incrementCompleted, which other classes reach via
     * markCompleted.
     */
    public long completedCount;

    private boolean terminated;
    /**
     * Created lazily by onByteProgress; while it stays null, every fire and notify method returns
     * without doing anything.
     */
    public List listeners;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, so tryProcess gives up retrying once a step has been
     * failing for one day since its first attempt.
     */
    private long maxRetryAgeMillis;

    private int parallelism;

    /**
     * Null unless parallelism is above one; tryProcess, handleError and shutdownExecutor all
     * branch on this.
     */
    private WorkerPool executor;

    /**
     * Read by other classes through getPermissionMode.
     */
    private int permissionMode;

    /**
     * Per-thread nesting depth of processAll calls made with a lifecycle set; null means no call
     * on this thread is in progress.
     */
    private static ThreadLocal depthTracker = new ThreadLocal();
    /**
     * Its begin and end bracket the outermost processAll on a thread, and runStep calls update(1,
     * 0) once per step run.
     */
    public ByteProgress lifecycle;

    public ObjectRefCompiler(EvalContext2 root, Profile profile, int parallelism) {
        // The stack must exist before pushScope runs, because the first scope is pushed from
        // within this constructor.
        scopeStack = new Stack();
        currentScope = null;
        // The bottom scope is a new Profile with the caller's filter and condition lists wrapped
        // unmodifiable, so this object cannot change them through it; null filters stay null.
        pushScope(new Profile(profile.name, profile.label, profile.filters == null ? null : Collections.unmodifiableList(profile.filters), Collections.unmodifiableList(profile.conditions)));
        this.root = root;
        this.iterationCount = 0;
        this.completedCount = 0;
        this.terminated = false;
        this.listeners = null;
        this.maxRetryAgeMillis = 24 * 60 * 60 * 1000L;
        this.parallelism = parallelism;
        // With parallelism of 0 or 1 no pool is made, and tryProcess runs steps on the calling
        // thread instead.
        if (this.parallelism > 1) executor = new WorkerPool("FCP", this.parallelism, new TaskConsumer(this));
        this.seenNames = new ArrayList();
        // Parsed in base 8, so the stored value is octal 770, which is 504 decimal.
        permissionMode = Integer.parseInt("770", 8);
    }

    /**
     * Returns true when the name was already recorded, and records it and returns false when it is
     * new; processRequests only continues on false.
     */
    private synchronized boolean addIfAbsent(String name) {
if (seenNames.contains(name)) {
} else {
        seenNames.add(name);
        return false;
}
        return true;
    }
    /**
     * Tells each listener that a step or entry was handled without an export, through onStart.
     */
    private synchronized void fireStarted(Condition condition, EvalContext2 context, long length) {
if (listeners == null) return;
        for (int i = 0; i < listeners.size(); i++) {
            ((ProgressListener) listeners.get(i)).onStart();
        }
    }
    private synchronized void fireProgress(Condition condition, EvalContext2 context, long length) {
if (listeners == null) return;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i);
        }
    }
    private synchronized void incrementCompleted() {
        completedCount++;
    }
    /**
     * Relays a finished notification to each listener through onFailure; reached from other
     * classes via notifyFinished.
     */
    private synchronized void fireFinished(Condition condition, EvalContext2 context, long actualBytes) {
if (listeners == null) return;
        for (int i = 0; i < listeners.size(); i++) {
            ((ProgressListener) listeners.get(i)).onFailure();
        }
    }
    /**
     * Bottom element is the scope pushed by the constructor; findScope and findHandler index into
     * it from a caller-given top.
     */
    public Stack scopeStack;

    /**
     * Mirrors the top of scopeStack and is what processAll reads its conditions from.
     */
    private Profile currentScope;

    public final synchronized boolean isTerminated() {
        return false;
    }

    /*
     * Find the requested scope in the current scope or at any outer scope, considering the
     * specified top of environment stack.
     */

    public Profile findScope(String name, int top) {
        // top must be a valid index, otherwise Stack.get throws. The search returns the innermost
        // match, and returns null only after index 0 has been checked.
        while (true) {
            Profile profile = (Profile) scopeStack.get(top);
            Profile child = profile.findChild(name);
            if (child != null) return child;
            if (top == 0) return null;
            top--;
        }
    }

    /*
     * Make the given scope the new current scope, adding it to the top
     * of the environment stack.
     */
    
    public void pushScope(Profile profile) {
        // Keeps currentScope in step with the stack top so that processAll matches against the
        // newest scope.
        scopeStack.push(profile);
        currentScope = profile;
    }
    
    /*
     * Find the requested condition in the current scope or at any outer scope.
     */
    
    public Condition findHandler(String name, int top) {
        // Works like findScope but looks for a Condition, starting at index top and moving toward
        // the bottom scope.
        while (true) {
            Profile profile = (Profile) scopeStack.get(top);
            Condition condition = profile.findCondition(name);
            if (condition != null) return condition;
            if (top == 0) return null;
            top--;
        }
    }
    
/**
 * Same as processAll with popScope false, so the scope stack is left as it is.
 */
public final boolean process(EntryCursor entries, ExportFilter exportFilter, boolean stopOnError, boolean ignoreLocks) {
    return processAll(entries, exportFilter, stopOnError, ignoreLocks, false);
}

    /**
     * Returns false as soon as an export reports failure and true after the cursor runs out. When
     * popScope is true, one scope is popped after the first entry is handled.
     */
    public final boolean processAll(EntryCursor entries, ExportFilter exportFilter, boolean stopOnError, boolean ignoreLocks, boolean popScope) {
        if (this.lifecycle != null) {
            // Only the outermost call on this thread begins the lifecycle.
            Integer depth = (Integer) depthTracker.get();
            // A nested call on the same thread only raises the depth, so begin runs once per
            // outermost call.
            if (depth != null) {
                depthTracker.set(Integer.valueOf(depth.intValue() + 1));
            } else {
                depthTracker.set(Integer.valueOf(1));
                try {
                    this.lifecycle.begin();
                } catch (Throwable e) {
                    handleError(e);
                }
            }
        }
        try {
            // Every branch that does not export calls entries.next() itself to move past one
            // entry; in the export branch the cursor is handed to match.export.
            while (entries.hasNext()) {
                iterationCount++;
                Task.addWork(1L);
                // Read on every pass because a pop at the end of a pass can change the current
                // scope.
                Profile scope = this.currentScope;
                Condition match = null;
                // Order counts: the first active condition that matches wins, and later ones are
                // not tried.
                for (int i = 0; i < scope.conditions.size(); i++) {
                    Condition candidate = (Condition) scope.conditions.get(i);
                    if (candidate.isActive() && candidate.matches(this, entries)) {
                        match = candidate;
                        break;
                    }
                }
                // With no match, the entry is consumed, and listeners get onFinish only when
                // next() returned a non-null context.
                if (match == null) {
                    if (entries.next() != null && listeners != null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            ((ProgressListener) listeners.get(i)).onFinish();
                        }
                    }
                } else {
                    boolean proceed = true;
                    // A condition with a REST client may skip its entry when the client is not
                    // available, checked before any export work.
                    RestClient client = match.getRestClient();
                    if (client != null) {
                        String type = client.getBaseUrl();
                        // Clients whose base URL equals this particular literal skip
                        // initialization and the availability check.
                        if (!StringJoiner.equalsNullSafe(type, "examplesoft")) {
                            // Initialization happens once per client: the flag is set right after,
                            // so later entries reuse it.
                            if (!client.isInitialized()) {
                                client.initialize(exportFilter.matchesPath(type));
                                client.setInitialized(true);
                            }
                            // An unavailable client causes the entry to be consumed and reported,
                            // with no export.
                            if (!client.isAvailable()) {
                                EvalContext2 context = entries.next();
                                fireProgress(match, context, context.getSize());
                                proceed = false;
                            }
                        }
                    }
                    if (proceed) {
                        // Non-exportable matches consume the entry and notify onStart; exportable
                        // ones delegate the cursor to export, and a false result stops the whole
                        // run.
                        if (!match.isExportable()) {
                            EvalContext2 context = entries.next();
                            fireStarted(match, context, context.getSize());
                        } else if (!match.export(this, entries, exportFilter, stopOnError, ignoreLocks)) {
                            // Unwinds the depth counter before the early return, so the outermost
                            // call still ends the lifecycle.
                            handleError(null);
                            return false;
                        }
                    }
                }
                // popScope is cleared after the first pop, so only one scope is removed per call.
                if (popScope) {
                    scopeStack.pop();
                    currentScope = (Profile) scopeStack.peek();
                    popScope = false;
                }
            }
            // Normal completion passes null, which ends the lifecycle at the outermost depth
            // without rethrowing.
            handleError(null);
        } catch (Throwable e) {
            // At the outermost depth handleError itself rethrows e. At nested depths it only
            // decrements, and the sneakyThrow on the next line rethrows.
            handleError(e);
            throw sneakyThrow(e);
        }
        return true;
    }

    /**
     * Balances the depth increment made at the start of processAll, and does nothing when the
     * lifecycle is null or no depth was recorded for this thread.
     */
    private void handleError(Throwable e) {
if (this.lifecycle == null) return;

        Integer depth = (Integer) depthTracker.get();
if (depth == null) return;
        // Nested calls only step the depth down; the lifecycle keeps running for the outer call.
        if (depth.intValue() > 1) {
            depthTracker.set(Integer.valueOf(depth.intValue() - 1));
        }
else {
            try {
// Queued pool tasks must finish before the lifecycle ends, otherwise they would report after end.
if (this.executor != null) this.executor.awaitIdle();
                this.lifecycle.end();
            } catch (Throwable endError) {
                // an earlier error takes precedence over one raised while ending
                if (e == null) throw sneakyThrow(endError);
            } finally {
                depthTracker.remove();
            }

            // After cleanup the original error is rethrown. An error raised by end is rethrown
            // only when there was no original error.
            if (e != null)
                throw sneakyThrow(e);
        }
    }
    
    /**
     * Entry point for one step on one context: checks for termination, ignores skipped steps, then
     * hands off to tryProcess with this object's lifecycle.
     */
    public final void dispatch(Condition step, EvalContext2 context, ExportFilter exportFilter,
                               RenderState state, boolean stopOnError, boolean ignoreLocks) throws ObjectRefCompiler.ExTerminated {
if (isTerminated()) throw new ObjectRefCompiler.ExTerminated();
if (step.isSkipped()) return;
        tryProcess(step, context, state, exportFilter, this.lifecycle, stopOnError, ignoreLocks);
    }

    /**
     * Returns normally to let tryProcess try again, or throws to stop: it throws ExTerminated, or
     * rethrows e once the step has been failing for longer than maxRetryAgeMillis.
     */
    private void waitAndRetry(Condition condition, EvalContext2 context, Throwable e, long startTime) {
        try {
if (isTerminated()) throw new ObjectRefCompiler.ExTerminated();
// Age is measured from the first attempt, not the latest one, so repeated failures cannot extend
// the window past one day.
if (TimeUtil.policyTime() - startTime > this.maxRetryAgeMillis) {
                throw e;
            }

            fireProgress(condition, context, 0L);

            // Ten one-second sleeps, from counter 0 through 9000 in steps of 1000, make about a
            // ten-second wait. Termination is checked before each sleep, so a stop request waits
            // at most one second.
            for (long counter = 0L; counter < 10000L; counter += 1000L) {
if (isTerminated()) throw new ObjectRefCompiler.ExTerminated();
                Thread.sleep(1000L);
            }

            fireProgress(condition, context, 0L);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    /**
     * Retries only TransientFailure and TransientIOFailure; any other throwable leaves this method
     * at once. Each retry starts over with the applies check.
     */
    private boolean tryProcess(Condition step, EvalContext2 context, RenderState state, ExportFilter exportFilter,
                               ByteProgress lifecycle, boolean stopOnError, boolean ignoreLocks) throws ObjectRefCompiler.ExTerminated {
        // Taken once before the loop so that every retry shares the same start time for the age
        // limit.
        long startTime = TimeUtil.policyTime();
        while (true) {
            try {
if (isTerminated()) throw new ObjectRefCompiler.ExTerminated();
                long actualBytes = context.getSize();
                if (step.applies(this, context)) {
                    // The step gets the object returned by state.copy(), with its size set from
                    // the context, rather than the caller's state.
                    RenderState stateCopy = state.copy();
                    stateCopy.setSize(context.getSize());

// Without a pool the step runs here and its errors reach the retry handling below. With a pool,
// only the submit call is covered by that handling.
if (this.executor == null) {
                        runStep(step, stateCopy, context, exportFilter, lifecycle, stopOnError, ignoreLocks);
}
else {
                        this.executor.submit(new ExportTask(this, step, stateCopy, context, exportFilter,
                                lifecycle, stopOnError, ignoreLocks));
}
                } else {
                    fireStarted(step, context, actualBytes);
}

                return true;
            } catch (TransientFailure e) {
                // Returns only when a retry is due, and the loop then runs the attempt again.
                waitAndRetry(step, context, e, startTime);
            } catch (TransientIOFailure e) {
                waitAndRetry(step, context, e, startTime);
            }
        }
    }
    /**
     * Visits the step through the export filter with an ArchiveExportHandler and returns the visit
     * result. When that result is false, listeners also get onStart.
     */
    private boolean runStep(Condition step, RenderState state, EvalContext2 context, ExportFilter exportFilter,
                            ByteProgress lifecycle, boolean stopOnError, boolean ignoreLocks) {
        long actualBytes = context.getSize();
        boolean terminated = exportFilter.visit(step, context, state,
                (new ArchiveExportHandler(this, this.root, context, step, actualBytes, lifecycle, exportFilter,
                        stopOnError, ignoreLocks)));

// A false result from visit is reported to listeners as a start notification, with the context
// size.
if (!terminated) {
            fireStarted(step, context, actualBytes);
}

// Counts one finished step on the lifecycle, whatever visit returned.
if (lifecycle != null) {
            lifecycle.update(1L, 0L);
}

        return terminated;
    }
    /**
     * Each destination gives one path part: for port 1 its URL is looked up as text in the context
     * node, for port 3 its URL is parsed and evaluated as a function expression, and otherwise its
     * URL is used as it is. Each non-empty part is prefixed with File.separator, so parts "a", ""
     * and "b" give "/a/b" on Unix. No parts gives "".
     */
    private static String buildPath(EvalContext2 context, Http destinations) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        List dests = destinations.getItems();
        StringBuilder path = new StringBuilder();
if (ReadBuffer.isNotEmpty(dests)) {
            HTTPSoapDestination destination;
            String value;
            for (Iterator<HTTPSoapDestination> iterator = dests.iterator(); iterator.hasNext(); ) {
                destination = iterator.next();
                value = destination.getUrl();
// When the context has no node, the raw URL stays as the value.
if (destination.getPort() == 1) {
if (context.node != null) value = context.node.getTextOrDefault(destination.getUrl(), "");
                } else if (destination.getPort() == 3) {
                    // The expression is evaluated with a thread-bound EvalContext3 on the node,
                    // cleared in finally so it does not carry over to other evaluations on this
                    // thread.
                    Expression expression = FunctionCompiler.parse(destination.getUrl(), FunctionRegistry.createResolver());
                    EvalContext3.current.set(new EvalContext3(context.node));
                    try {
                        Object result = expression.evaluate();
                        value = result.toString();
                    } finally {
                        EvalContext3.clear();
                    }
                }

// Empty values are dropped, so no double separators appear.
if (StringJoiner.isNotEmpty(value)) {
                    path.append(File.separator + value);
}
            }
}

        return (path.length() > 0) ? path.toString() : "";
    }
    /**
     * Builds a key from the lock's values the same way buildPath does, except that port 1 with URL
     * "name" uses the context path. Values are joined by the lock's separator with none before the
     * first, so "x" and "y" with "-" give "x-y", and with an empty separator give "xy". Unlike
     * buildPath, empty values are still appended.
     */
    private static String buildLockPath(EvalContext2 context, LockFile objects) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        List dests = objects.getValues();
        StringBuilder path = new StringBuilder();
        String separator = objects.getSeparator();
        // An empty separator turns off separators, so the values are simply concatenated.
        boolean opt = (separator.length() > 0);
        boolean isStartOfLock = true;
        Object result;
        String value;
        Expression expression;
if (ReadBuffer.isNotEmpty(dests)) {
            HTTPSoapDestination destination;
            for (Iterator<HTTPSoapDestination> iterator = dests.iterator(); iterator.hasNext(); ) {
                destination = iterator.next();
                value = destination.getUrl();
if (destination.getPort() == 1) {
if (StringJoiner.equalsNullSafe("name", destination.getUrl())) {
                        value = context.path;
                    }
else {
if (context.node != null) value = context.node.getTextOrDefault(destination.getUrl(), "");
                    }
                } else if (destination.getPort() == 3) {
                    expression = FunctionCompiler.parse(destination.getUrl(), FunctionRegistry.createResolver());
                    EvalContext3.current.set(new EvalContext3(context.node));
                    try {
                        result = expression.evaluate();
                        value = result.toString();
                    } finally {
                        EvalContext3.clear();
                    }
                }

// isStartOfLock is cleared after the first value, so only values after it get a separator.
if (!isStartOfLock) {
                    path.append((opt ? separator : "") + value);
                }
else {
                    path.append(value);
                    isStartOfLock = false;
}
            }
}

        return (path.length() > 0) ? path.toString() : "";
    }
    
    /*
     * Waits for queued work to complete, then stops the worker threads.
     */

    public final void shutdownExecutor() {
// With no pool there is nothing to drain or stop.
if (this.executor == null) return;
        try {
            this.executor.awaitIdle();
        } finally {
            // Runs in finally so the workers are stopped even when waiting for idle throws.
            this.executor.stopWorkers();
        }
    }

    /**
     * Adds a listener for the progress of the export.
     */
    public final synchronized void onByteProgress(ProgressListener listener) {
        // The listener list is created on the first registration, which is under this object's
        // lock like the fire methods.
        if (listeners == null) listeners = new ArrayList();
        listeners.add(listener);
    }

    /**
     * Thrown when the export was ended before it was done.
     */
    public static class ExTerminated extends Exception {
        public ExTerminated() {
            super("The export was terminated");
        }
    }

    /**
     * Static forwarder that lets code holding an instance run the private runStep.
     */
    public static boolean runStepFor(ObjectRefCompiler instance, Condition step, RenderState state, EvalContext2 context, ExportFilter exportFilter, ByteProgress lifecycle, boolean stopOnError, boolean ignoreLocks) { return instance.runStep(step, state, context, exportFilter, lifecycle, stopOnError, ignoreLocks); }
    /**
     * Passes the byte count to each registered listener through onBytes; it does nothing when no
     * listener was ever added.
     */
    public static void notifyTick(ObjectRefCompiler instance, long bytes) {
if (instance.listeners != null) {
            for (int i = 0; i < instance.listeners.size(); i++) {
                ((ProgressListener) instance.listeners.get(i)).onBytes(bytes);
            }
}
    }
    public static int getPermissionMode(ObjectRefCompiler instance) { return instance.permissionMode; }
    /**
     * Returns the file to write to. Returns null when the target exists and versionAction is 0.
     * For 1 it picks the first free numbered sibling. For any other action it deletes the existing
     * target and reuses its name. A target that does not exist is returned unchanged.
     */
    public static File resolveUniqueFile(ObjectRefCompiler instance, int versionAction, File target, String compressionExtension) throws IOException{
        String filenameNS;
if (target.exists() && versionAction == 0) return null;
if (target.exists()) if (versionAction == 1) {
            String base = target.getName();
// The compression suffix is removed before splitting, so it stays at the very end: "report.txt.gz"
// with ".gz" becomes "report_1.txt.gz".
if (compressionExtension != null && base.endsWith(compressionExtension))
                base = base.substring(0, base.length() - compressionExtension.length());

            File folder = target.getParentFile();
            int idx = base.lastIndexOf('.');
            String base_splt = null, ext_splt = null;

// Splits at the last dot. A trailing dot leaves no extension, so "a." gives candidates "a_1",
// "a_2" and so on.
if (idx == -1) base_splt = base;
else {
                base_splt = base.substring(0, idx);
if (idx != base.length() - 1) {
                    ext_splt = base.substring(idx + 1);
}
            }
            // Tries _1, _2 and up until a name does not exist; if every number up to
            // Integer.MAX_VALUE is taken, target is left as the existing file.
            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                filenameNS = base_splt + "_" + i;
if (ext_splt != null) filenameNS += "." + ext_splt;
if (compressionExtension != null) filenameNS += compressionExtension;
                File version = new File(folder, filenameNS);
if (!version.exists()) {
                    target = version;
                    break;
}
            }
}
else {
                // This else belongs to the versionAction check, so deletion happens only for an
                // existing target with an action other than 0 or 1.
                FileUtils.deleteRecursively(target);
}
        return target;
    }

    /**
     * Wraps the stream so bytes written are reported through a ReportingByteSink tied to this
     * instance and lifecycle.
     */
    public static ProgressOutputStream createWriter(ObjectRefCompiler instance, OutputStream os, ByteProgress lifecycle) {
        return new ProgressOutputStream(new ReportingByteSink(instance, lifecycle), os, -1L, false);
    }

    public static void notifyIdle(ObjectRefCompiler instance, Condition step, EvalContext2 context, long bytes) {
if (instance.listeners != null) {
            for (int i = 0; i < instance.listeners.size(); i++) {
                instance.listeners.get(i);
            }
}
    }
    public static String buildHttpPath(ObjectRefCompiler instance, EvalContext2 context, Http destinations) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException { return buildPath(context, destinations); }
    /**
     * Maps an asset path under prefix to a file under folder. An empty asset path gives folder
     * itself. An asset path that does not start with prefix throws.
     */
    public static File resolveAssetFile(ObjectRefCompiler instance, File folder, String assetPath, String prefix, int skip) {
        if (StringJoiner.isEmpty(assetPath))
                return folder;

if (!assetPath.startsWith(prefix)) {
            throw sneakyThrow(new Exception("asset path is not descendant of export root path."));
}

        StringTokenizer path = new StringTokenizer(assetPath, "/");
        StringTokenizer origin = new StringTokenizer(prefix, "/");
// The token counts cancel, so depth equals the prefix's token count minus skip. With asset
// "/root/a/b/c.txt", prefix "/root" and skip 0, depth is 1, and only "root" is skipped.
int diff = skip + (path.countTokens() - origin.countTokens());
        int depth = path.countTokens() - diff;

        for (int i = 0; i < depth && path.hasMoreTokens(); i++)
            path.nextToken();

        String segment = null;
if (path.hasMoreElements()) {
            // An empty delimiter set makes the rest of the string one token, here "/a/b/c.txt", so
            // folder gets the whole remaining relative path. When nothing remains, folder is
            // returned.
            segment = path.nextToken("");
}

        return segment == null ? folder : new File(folder, segment);
    }
    public static String buildLockPathFor(ObjectRefCompiler instance, EvalContext2 context, LockFile objects) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException { return buildLockPath(context, objects); }
    /**
     * Wraps content so reads report through a TerminableByteSink bound to this instance.
     */
    public static ProgressInputStream createReader(ObjectRefCompiler instance, SeekableInputStream content) {
        return new ProgressInputStream(new TerminableByteSink(instance), content, false);
    }

    /**
     * Returns the text after the last dot of url, so "a.b.pdf" gives "pdf". Without a dot it
     * returns the source content's name, or null when the context has no source or the source has
     * no content.
     */
    public static String lastSegment(ObjectRefCompiler instance, String url, EvalContext2 context) {
        String base = null;
        int found = url.lastIndexOf(".");
if (found >= 0) {
            base = url.substring(found + 1);
} else {
if (context.hasSource() && context.source.getContent() != null) base = context.source.getContent().getName();
        }
        return base;
    }
    /**
     * Handles only requests whose value equals "path": each is resolved against the context path
     * and exported once per normalized key through a FileExportHandler. Steps without a request
     * spec, or with no requests, return at once.
     */
    public static void processRequests(ObjectRefCompiler instance, Condition step, File folder, EvalContext2 context, ExportFilter exportFilter, boolean stopOnError, boolean ignoreLocks) throws ExSyntaxError, NamedFunction.InvalidNumberOfArguments {
        DiskWriteBenchmark objects = step.getRequestSpec();
if (objects == null || !ReadBuffer.isNotEmpty(objects.getRequests())) return;
        List requests = objects.getRequests();
        for (Iterator<Lock.Request> iterator = requests.iterator(); iterator.hasNext(); ) {
            Lock.Request request = iterator.next();
// Requests with any other value fall through and are ignored.
if (!StringJoiner.equalsNullSafe(request.getValue(), "path")) {
            } else {
                String expression = request.resolve(context.path);
                StringBuilder resolvedKey = new StringBuilder();
                resolvedKey.append(context.label).append("/").append(expression);
                // Label and resolved path are joined with "/" and normalized, with "." and ".." as
                // the current and parent markers, so equal keys written in different ways dedupe
                // together.
                String resolvedKey_st = PathUtil.normalize(resolvedKey.toString(), "/", ".", "..");
// True means the key was handled earlier, even by another thread through the shared seenNames, so
// it is skipped.
if (instance.addIfAbsent(resolvedKey_st.toString())) {
                } else {
                    EvalContext2 outputContext = new EvalContext2();
                    // The new context takes its path from the key's last segment, the key itself
                    // as key, and everything before the last "/" as label.
                    outputContext.path = PathUtil.splitLast(resolvedKey_st, "/", false).second;
                    outputContext.key = resolvedKey_st.toString();
                    outputContext.label = PathUtil.splitLast(resolvedKey_st, "/", true).first;
                    RenderState state = new RenderState();
                    state.setResolved(true);
                    state.setExpired(request.isIgnoreCase());
                    try {
                        exportFilter.visit(step, outputContext, state, new FileExportHandler(instance, outputContext, step, folder, context));
                    } catch (Throwable e) {
// With stopOnError or ignoreLocks the error goes to the caller; otherwise it is logged with the
// source path, or "<no-name>", and the loop carries on with the next request.
if (stopOnError || ignoreLocks) throw e; else {
ErrorLog.logError("Error processing file: " + (StringJoiner.isEmpty(context.path) ? "<no-name>" : context.path) + " [construct: " + step.describe() + "]", e);
                        }
                    }
                }
            }
        }
    }
    public static void markCompleted(ObjectRefCompiler instance) { instance.incrementCompleted(); }
    public static void notifyFinished(ObjectRefCompiler instance, Condition step, EvalContext2 context, long length) { instance.fireFinished(step, context, length); }

    // Rethrows any throwable without requiring it to be declared.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)", so the compiler treats that line as ending the branch.
        throw (T) thrown;
    }
}
