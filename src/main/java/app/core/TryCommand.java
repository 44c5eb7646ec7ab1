/*
 * Provides the try command: execute splits its arguments into the try script, a list of
 * CatchClause objects and an optional finally script, then evaluates the try script and hands any
 * failure to a dispatcher. Ordinary throwables go to dispatchCatch, which matches by class
 * hierarchy, and NamedNode throwables go to dispatchScriptError, which matches by node names. The
 * first matching clause handles the failure and runs the finally script through
 * CatchClause.handle. With no match, the dispatcher runs the finally script and rethrows. A
 * TclException whose completion code is not 1 skips both the clauses and the finally script.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import tcl.lang.TclException;

public final class TryCommand implements Command2 {

    public static final TryCommand INSTANCE = new TryCommand();

    private static final Exception arityError = new Exception("Invalid number of arguments. Expected 'try { script } ?catch { exception ?type? ?msg? ?trace? } { script }? ?finally { script }?'");
    private static final Exception catchError = new Exception("catch clause error. Expected 'catch { exception var } { script }");
    private static final Exception finallyError = new Exception("finally clause error. Expected 'finally { script }'");

    @Override
    public void printUsage(PrintStream writer) {
        writer.println("Exception control block. Usage 'try { script } ?catch { exception ?type? ?msg? ?trace? } { script }? ?finally { script }?'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Throwable {
        // The shortest accepted form has three arguments, as in 'try {s} finally {f}'.
        if (args == null || args.length < 3) {
            throw arityError;
        }

        String tryScript = args[0];
        String finallyScript = null;
        Vector catchBlocks = new Vector();

        int i = 1;
        while (i < args.length) {
            String check = args[i++];
            // 'catch' is matched ignoring case, but 'finally' must be lower case; any other word
            // is passed over.
            if (check.equalsIgnoreCase("catch")) {
                if (i >= args.length) {
                    throw arityError;
                }

                String info = args[i++];
                // The clause header splits on whitespace: 'IOException t m tr' gives the type
                // followed by the type, message and trace variable names, and any later tokens are
                // ignored.
                StringTokenizer parts = new StringTokenizer(info);
                if (!parts.hasMoreTokens()) {
                    throw catchError;
                }

                String exceptionType = parts.nextToken();
                String typeVar = null;
                String msgVar = null;
                String traceVar = null;

                if (parts.hasMoreTokens()) {
                    typeVar = parts.nextToken();
                }

                if (parts.hasMoreTokens()) {
                    msgVar = parts.nextToken();
                }

                if (parts.hasMoreTokens()) {
                    traceVar = parts.nextToken();
                }

                if (i >= args.length) {
                    throw catchError;
                }
                String catchBody = args[i++];

                catchBlocks.add(new CatchClause(exceptionType, typeVar, msgVar, traceVar, catchBody));
            } else if (check.equals("finally")) {
                if (i >= args.length) {
                    throw finallyError;
                }
                finallyScript = args[i++];
                if (i < args.length) {
                    throw arityError;
                }
            }
        }

        // On success the finally script runs here. On failure it is run by the matching catch
        // clause, or by the dispatch methods when none matches.
        boolean succeeded = false;
        try {
			interpreter.eval(tryScript);
            succeeded = true;
        } catch (Shell.ExTclPassthrough e) {
            dispatchCatch(interpreter, e.wrapped, catchBlocks, finallyScript);
        } catch (TclException tclEx) {
            // completion code 1 is a Tcl error
            if (tclEx.getCompletionCode() == 1) {
                dispatchCatch(interpreter, tclEx, catchBlocks, finallyScript);
            } else {
                // Other codes, which in Tcl signal return, break or continue, propagate untouched,
                // without running catch or finally.
                throw tclEx;
            }
        } catch (Throwable t) {
            // A NamedNode throwable is matched against node names rather than its Java class.
            if (t instanceof NamedNode) {
                NamedNode source = (NamedNode) t;
                dispatchScriptError(interpreter, t, source, catchBlocks, finallyScript);
            } else {
                dispatchCatch(interpreter, t, catchBlocks, finallyScript);
            }
        }

        if (succeeded && finallyScript != null) {
            interpreter.eval(finallyScript);
        }

        return null;
    }

    /**
     * Tries clauses in order and handles the failure only with the first one that matchesClass
     * accepts; for example, 'catch {Exception ...}' takes an IllegalStateException through its
     * superclass chain. An error (code 1) from the handler propagates at once, and any other
     * TclException from it is rethrown after the loop. Non-Tcl throwables from the handler
     * propagate directly.
     */
    private static void dispatchCatch(Shell interpreter, Throwable source, Vector catchBlocks, String finallyScript) throws Throwable {
        TclException rethrow = null;
        boolean matched = false;

        for (int idx = 0; idx < catchBlocks.size(); idx++) {
            CatchClause block = (CatchClause) catchBlocks.get(idx);
            if (!CatchClause.matchesClass(block.exceptionType, source.getClass())) {
                continue;
            }
            try {
                // Set before handle so that when the handler ends with a non-error TclException,
                // the finally script, already run by handle, is not run again below.
                matched = true;
                block.handle(interpreter, source, source.getClass().getName(), source.getMessage(), Utils.formatStackTrace(source), finallyScript);
            } catch (TclException tclEx) {
                if (tclEx.getCompletionCode() == 1) {
                    throw tclEx;
                } else {
                    rethrow = tclEx;
                }
            }
            break;
        }

        // A clause that handled the throwable has already run the finally script.
        if (finallyScript != null && !matched) {
            interpreter.eval(finallyScript);
        }

        if (rethrow != null) {
            throw rethrow;
        }

        if (!matched) {
            throw source;
        }
    }

    /**
     * Same flow as dispatchCatch, but a clause matches when CatchClause.matches accepts the node's
     * name, one of its children, or any name collected from its ancestors. The handler receives
     * the node's name, path and type in the places of type, message and trace, so the clause's
     * variables hold those values.
     */
    private static void dispatchScriptError(Shell interpreter, Throwable source, NamedNode ref, Vector catchBlocks, String finallyScript) throws Throwable {
        TclException rethrow = null;
        boolean matched = false;

        for (int idx = 0; idx < catchBlocks.size(); idx++) {
            CatchClause block = (CatchClause) catchBlocks.get(idx);

            boolean block_matched = false;
            // Ancestor names are rebuilt for each clause, and they are null when the node has no
            // parent.
            Collection parentNames = collectNames(null, ref.getParent());
            String nodeName = ref.getName();
            Collection children = ref.getChildren();

            if (block.matches(nodeName)) {
                block_matched = true;
            } else if (children != null) {
                Iterator it = children.iterator();
                while (it.hasNext()) {
                    if (block.matches((String) it.next())) {
                        block_matched = true;
                        break;
                    }
                }
            }
            if (!block_matched && parentNames != null) {
                Iterator it = parentNames.iterator();
                while (it.hasNext()) {
                    if (block.matches((String) it.next())) {
                        block_matched = true;
                        break;
                    }
                }
            }

            if (!block_matched) {
                continue;
            }

            try {
                matched = true;
                block.handle(interpreter, source, ref.getName(), ref.getPath(), ref.getType(), finallyScript);
            } catch (TclException tclEx) {
                if (tclEx.getCompletionCode() == 1) {
                    throw tclEx;
                } else {
                    rethrow = tclEx;
                }
            }
            break;
        }

        // A clause that handled the throwable has already run the finally script.
        if (finallyScript != null && !matched) {
            interpreter.eval(finallyScript);
        }

        if (rethrow != null) {
            throw rethrow;
        }

        if (!matched) {
            throw source;
        }
    }

    /**
     * Recursively appends each ancestor's name followed by its children, following parent links
     * until null. For a parent P with child c and a childless grandparent G, the result is [P, c,
     * G]. Called with a null collection and a null context, it returns null.
     */
    private static Collection collectNames(Collection collection, NamedNode context) {
        if (context == null) {
            return collection;
        }

        if (collection == null) {
            collection = new Vector();
        }

        collection.add(context.getName());
        Collection children = context.getChildren();

        if (children != null) {
            collection.addAll(children);
        }

        Collection parentCollection = collectNames(collection, context.getParent());
        return parentCollection;
    }
}
