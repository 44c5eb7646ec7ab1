/*
 * Runs Tcl scripts through an Interp in which every command added by this class is registered with
 * one shared TclCmdHandler. That handler looks the command name up in the commands map and calls
 * the matching Executable with string arguments and the output stream. evalStream reads a whole
 * stream into memory and pushes a stack frame and a fresh variable scope before it evaluates the
 * script. It then copies requested variables back into the caller's map, and in its finally block
 * pops both, optionally restoring the variables the scope recorded. invoke is the Callback side:
 * while tracking is on, it records the first value seen for each variable in the top scope.
 * Command failures cross the interpreter wrapped in ExTclPassthrough and are unwrapped, or turned
 * into ExScriptExecute or ExExecute, on the way out.
 */
package arc.shell;

import app.core.StackFrame;
import app.core.Interp;
import tcl.lang.TclObject;
import app.core.TclObjectUtil;
import app.core.Callback;
import app.core.NamedNode;
import app.core.Cancellable;
import app.core.EchoCommand;
import app.core.Executable;
import app.core.VariableRef;
import app.core.SeekableInputStream;
import arc.shell.test.TestCmd;
import arc.streams.StreamCopy;
import app.core.GrowableByteArrayOutputStream2;
import app.core.StringJoiner;
import app.core.TransformerProvider;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import tcl.lang.TclException;
import app.core.CallStack;
import app.core.Command;

public class Shell
    extends ShellSyntax
    implements Callback
{
    Interp interp;
    public PrintStream out;
    /**
     * Maps each command name to its Executable. Because it is a TreeMap, names iterate in sorted
     * order. TclCmdHandler reads this map on every call.
     */
    Map commands;
    private Shell.TclCmdHandler cmdHandler;
    /**
     * Holds one List of VariableRef per active evalStream call, pushed before evaluation and
     * popped in its finally block. invoke only ever writes to the top list.
     */
    private Stack scopeStack;
    /**
     * When false, invoke records nothing. setVariableUntraced clears it only around its own write,
     * so restoring a variable is not itself recorded.
     */
    private boolean tracking;
    private Cancellable context;
    public TransformerProvider listener;
    /**
     * Names added through addTrackedCommand; the Vector is created on first use, and a repeated
     * name is appended again.
     */
    private Vector builtinNames;
    public boolean echoEnabled;
    /**
     * Set by eval on every failure; a later successful eval leaves it unchanged.
     */
    public Throwable lastError;

    public Shell(PrintStream out)
    {
        this.commands = new TreeMap();
        this.scopeStack = new Stack();
        this.tracking = true;
        this.context = null;
        this.listener = null;
        this.builtinNames = null;
        this.echoEnabled = true;
        this.lastError = null;
        this.interp = new Interp();
        this.interp.setOwner(this);
        // The single handler shared by every registered command name; the byte argument only
        // selects the package-private constructor.
        this.cmdHandler = new Shell.TclCmdHandler(this, (byte) 0);
        this.out = out;
        this.registerDefaults();
    }

    private void registerDefaults()
    {
        this.addCommand("puts", new EchoCommand(this));
    }

    /**
     * Putting an existing name replaces its Executable, and registering it again with the
     * interpreter points it at the same shared handler.
     */
    public final void addCommand(String name, Executable command)
    {
        this.commands.put(name, command);
        this.interp.registerCommand(name, this.cmdHandler);
    }

    public final void addCommands(Map commands)
    {
        Iterator it = commands.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            this.addCommand((String)e.getKey(), (Executable)e.getValue());
        }

    }

    /**
     * Registers the command the same way as addCommand, but also keeps the name in builtinNames.
     */
    public final void addTrackedCommand(String name, Executable command)
    {
        this.commands.put(name, command);
        this.interp.registerCommand(name, this.cmdHandler);
        if (this.builtinNames == null) {
            this.builtinNames = new Vector();
        }

        this.builtinNames.add(name);
    }

    /**
     * Unregisters every mapped name from the interpreter, empties the map and re-adds puts, so
     * afterwards the map holds only puts.
     */
    public final void reset()
    {
        String k;
        // The update clause removes the name read in the loop body, so each key leaves the
        // interpreter before the map is cleared.
        for(Iterator it = this.commands.keySet().iterator(); it.hasNext(); this.interp.removeCommand(k)) {
            k = (String)it.next();
        }

        this.commands.clear();
        this.registerDefaults();
    }

    public final String evalStream(String streamName, SeekableInputStream stream, Map vars)
    {
        // Restores the variables the script changed by default.
        return this.evalStream(streamName, stream, true, vars);
    }

    /**
     * Returns the interpreter result, or errorResult's value for a non-error Tcl completion.
     * Script errors, command failures and test failures leave as exceptions. When vars is given,
     * its keys name the variables to read back, and their values are overwritten with the script's
     * values even after a handled Tcl completion.
     */
    public final String evalStream(String streamName, SeekableInputStream stream, boolean restoreVars, Map vars)
    {
        try {
            long sz = stream.length();
            // The whole stream is buffered in one byte array, so its length must fit an int; a 3
            // GB stream, for example, fails here before any copying starts.
            if (sz > 2147483647L) {
                throw new AssertionError("Stream length is too large. Limited to 2147483647, but found: " + sz);
            } else {
                GrowableByteArrayOutputStream2 os = new GrowableByteArrayOutputStream2((int)sz);
                StreamCopy.copy(stream, os, sz);
                // The scope and frame are pushed just before the try, so the finally block below
                // always has exactly one of each to pop.
                this.scopeStack.push(new ArrayList());
                this.interp.callStack.frames.push(new StackFrame(streamName, true));

                String output;
                try {
                    String script = os.decode();
                    this.interp.evalScript(script);
                    String rs = this.interp.result.toString();
                    if (vars != null) {
                        this.fillVariables(vars);
                    }

                    output = rs;
                } catch (Shell.ExTclPassthrough passthrough) {
                    // Exceptions that already describe a script or test failure pass through
                    // unchanged instead of being wrapped a second time.
                    if (passthrough.wrapped instanceof Shell.ExScriptExecute) {
                        throw passthrough.wrapped;
                    }

                    if (passthrough.wrapped instanceof TestCmd.TestFailure) {
                        throw passthrough.wrapped;
                    }

                    if (!(passthrough.wrapped instanceof TclException)) {
                        // A NamedNode is reported by its type string instead of a full stack
                        // trace.
                        if (passthrough.wrapped instanceof NamedNode) {
                            NamedNode nn = (NamedNode)passthrough.wrapped;
                            String type = nn.getType();
                            throw new Shell.ExScriptExecute(this.interp.traceStack, type);
                        }

                        throw new Shell.ExScriptExecute(this.interp.traceStack, passthrough.wrapped);
                    }

                    // A Tcl exception raised inside a command is handled as if the script raised
                    // it. errorResult either throws ExScriptExecute or returns the result for the
                    // other completion codes.
                    String err = this.errorResult((TclException)passthrough.wrapped);
                    if (vars != null) {
                        this.fillVariables(vars);
                    }

                    output = err;
                } catch (TclException e) {
                    String err = this.errorResult(e);
                    if (vars != null) {
                        this.fillVariables(vars);
                    }

                    return err;
                } finally {
                    // Runs on success and on every exception, so nested evalStream calls keep the
                    // frame stack and the scope stack balanced.
                    this.interp.callStack.popFrame();
                    this.popScope(restoreVars);
                }

                return output;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions such as ExScriptExecute escape without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Completion code 1 is a Tcl error, and code 2 with the interpreter's returnCode 1 is a return
     * carrying an error. Both become ExScriptExecute, with the message followed by the errorInfo
     * variable's text. Any other completion, such as a plain return, yields the current
     * interpreter result as the script's output.
     */
    private String errorResult(TclException e) throws Shell.ExScriptExecute
    {
        String rs;
        if (e.getCompletionCode() == 1) {
            rs = e.getMessage();
            // When the exception has no message, the interpreter result serves as the message.
            if (rs == null) {
                rs = this.interp.result.toString();
            }

            try {
                TclObject ei = this.interp.lookupVar("errorInfo", 1);
                if (ei != null) {
                    rs = rs + "" + ei.toString();
                }
            } catch (Throwable ignored) {
                ;
            }

            throw new Shell.ExScriptExecute(this.interp.traceStack, rs);
        } else if (e.getCompletionCode() == 2 && this.interp.returnCode == 1) {
            rs = this.interp.errorMessage;
            if (rs == null || rs.length() == 0) {
                rs = this.interp.result.toString();
            }

            try {
                TclObject ei = this.interp.lookupVar("errorInfo", 1);
                if (ei != null) {
                    rs = rs + "" + ei.toString();
                }
            } catch (Throwable ignored) {
                ;
            }

            throw new Shell.ExScriptExecute(this.interp.traceStack, rs);
        } else {
            rs = this.interp.result.toString();
            return rs;
        }
    }

    /**
     * Evaluates a script directly, without a new frame or variable scope, and returns the
     * interpreter result. A wrapped command throwable is rethrown as itself, and a Tcl error
     * becomes ExExecute carrying the script and its message. Other completion codes are rethrown,
     * and every failure is also stored in lastError.
     */
    public final String eval(String script) throws TclException, TestCmd.TestFailure
    {
        try {
            try {
                this.interp.evalScript(script);
            } catch (Shell.ExTclPassthrough passthrough) {
                throw passthrough.wrapped;
            } catch (TclException ex) {
                if (ex.getCompletionCode() != 1) {
                    throw ex;
                }

                String rs = ex.getMessage();
                if (rs == null) {
                    rs = this.interp.result.toString();
                }

                try {
                    TclObject e = this.interp.lookupVar("errorInfo", 1);
                    if (e != null) {
                        rs = rs + "" + e.toString();
                    }
                } catch (Throwable ignored) {
                    ;
                }

                throw new Shell.ExExecute(script, rs);
            }

            return this.interp.result.toString();
        } catch (Throwable thrown) {
            this.lastError = thrown;
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Any failure of the lookup, not just a missing variable, answers false.
     */
    public final boolean variableExists(String name)
    {
        try {
            TclObject obj = null;
            obj = this.interp.lookupVar(name, 512);
            return obj != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Any lookup failure is rethrown as an Exception naming the variable, with the interpreter
     * result as a fallback message. The lookup flag here is 0, unlike variableExists.
     */
    public final String getVariable(String name)
    {
        String rs;
        TclObject obj;
        try {
            obj = this.interp.lookupVar(name, 0);
            rs = obj.toString();
        } catch (Throwable t) {
            rs = t.getMessage();
            if (rs == null) {
                rs = this.interp.result.toString();
            }

            throw sneakyThrow(new Exception("Failed to get TCL variable " + name + ": " + rs));
        }

        return rs;
    }

    public final void setVariables(Map vars)
    {
        if (vars != null) {
            String k;
            // Each key read in the loop body is set in the update clause, so every value in the
            // map must be a String.
            for(Iterator it = vars.keySet().iterator(); it.hasNext(); this.setVariable(k, (String)vars.get(k))) {
                k = (String)it.next();
            }

        }
    }

    /**
     * Converts the value with TclObjectUtil.fromString and sets it with flag 0. Unlike
     * setVariableUntraced, it leaves tracking on.
     */
    public final void setVariable(String name, String value)
    {
        try {
            TclObject e = TclObjectUtil.fromString(value);

            try {
                this.interp.setVarObj(name, e, 0);
            } catch (Throwable t) {
                String rs = t.getMessage();
                if (rs == null) {
                    rs = this.interp.result.toString();
                }

                throw new Exception("Failed to set TCL variable " + name + "" + value + "\": " + rs);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Writes with tracking off so that invoke records nothing for this write. The finally block
     * turns tracking back on even when the write fails.
     */
    private void setVariableUntraced(String name, String ns, String value)
    {
        try {
            TclObject e = TclObjectUtil.fromString(value);
            this.tracking = false;

            try {
                this.interp.setVarInNamespace(name, ns, e, 0);
            } catch (Throwable t) {
                String rs = t.getMessage();
                if (rs == null) {
                    rs = this.interp.result.toString();
                }

                throw new Exception("Failed to set TCL variable " + name + "" + e + "\": " + rs);
            } finally {
                this.tracking = true;
            }

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Records a variable the first time it is reported within the current evalStream scope,
     * keeping the value passed then so that popScope can restore it. An existing record only
     * counts when both name and index match, and a null index matches only a null index. A null op
     * stores a null value, and with an empty scope stack nothing is recorded. For example, if x is
     * reported with 1 and then with 2, only the record holding 1 is kept.
     */
    @Override
    public final void invoke(String name, String index, TclObject op)
    {
        if (this.tracking) {
            if (!this.scopeStack.isEmpty()) {
                int found = 0;
                List vars = (List)this.scopeStack.peek();

                for(int i = 0; i < vars.size(); ++i) {
                    VariableRef v = (VariableRef)vars.get(i);
                    if (v.name.equals(name)) {
                        if (index == null) {
                            if (v.index == null) {
                                found = 1;
                            }
                        } else if (v.index != null && v.index.equals(index)) {
                            found = 1;
                        }

                        if (found != 0) {
                            break;
                        }
                    }
                }

                if (found == 0) {
                    VariableRef ref = new VariableRef((byte) 0);
                    ref.name = name;
                    ref.index = index;
                    if (op == null) {
                        ref.value = null;
                    } else {
                        ref.value = op.toString();
                    }

                    vars.add(ref);
                }

            }
        }
    }

    /**
     * Every failure is ignored, so restoring stays best effort.
     */
    private void trySetVariable(String name, String val)
    {
        try {
            this.interp.setVar(name, val, 0);
        } catch (Throwable ignored) {
            ;
        }

    }

    /**
     * Overwrites each value in place, which does not change the map's structure while its keys are
     * iterated. getVariable throws if a key names no variable, and keys handled before it stay
     * updated.
     */
    private void fillVariables(Map vars)
    {
        if (vars != null) {
            Iterator it = vars.keySet().iterator();

            while(it.hasNext()) {
                String k = (String)it.next();
                String e = this.getVariable(k);
                vars.put(k, e);
            }

        }
    }

    /**
     * A failure to unset one name, such as a name that does not exist, is ignored and the loop
     * moves on.
     */
    public final void unsetVariables(Set vars)
    {
        if (vars != null) {
            Iterator it = vars.iterator();

            while(it.hasNext()) {
                String k = (String)it.next();

                try {
                    this.interp.unsetVar(k, 0);
                } catch (Throwable ignored) {
                    ;
                }
            }

        }
    }

    /**
     * Drops the first record for the name from the top scope, whatever its index, so that popScope
     * will not restore it. The write then goes through setVariableUntraced, so it is not recorded
     * again.
     */
    public final void forgetVariable(String name, String ns)
    {
        if (!this.scopeStack.isEmpty()) {
            List vars = (List)this.scopeStack.peek();

            for(int i = 0; i < vars.size(); ++i) {
                VariableRef v = (VariableRef)vars.get(i);
                if (v.name.equals(name)) {
                    vars.remove(i);
                    break;
                }
            }
        }

        this.setVariableUntraced(name, (String)null, ns);
    }

    /**
     * Prefixes each [, ], { and } with a backslash, so a{b} becomes a\{b\}; all other characters
     * are copied unchanged.
     */
    public static String escapeBraces(String data)
    {
        if (StringJoiner.isEmpty(data)) {
            return data;
        } else {
            StringBuilder sb = new StringBuilder();

            for(int i = 0; i < data.length(); ++i) {
                String ch = Character.toString(data.charAt(i));
                if ("[]{}".contains(ch)) {
                    sb.append("\\");
                }

                sb.append(ch);
            }

            return sb.toString();
        }
    }

    /**
     * Pops the top scope and, when restoreVars is set, writes each saved value back untraced.
     * Records without a saved value go to trySetVariable, and their names are gathered when an
     * index was recorded. Each gathered name that no remaining scope still records is then passed
     * to trySetVariable with null.
     */
    private void popScope(boolean restoreVars)
    {
        Set vars = null;
        List scope = (List)this.scopeStack.pop();
        int found;
        String k;
        if (restoreVars) {
            for(found = 0; found < scope.size(); ++found) {
                VariableRef vi = (VariableRef)scope.get(found);
                if (vi.value == null) {
                    this.trySetVariable(vi.name, vi.index);
                    if (vi.index != null) {
                        if (vars == null) {
                            vars = new HashSet();
                        }

                        ((Set)vars).add(vi.name);
                    }
                } else {
                    this.setVariableUntraced(vi.name, vi.index, vi.value);
                }
            }
        }

        if (vars != null) {
            Iterator it = ((Set)vars).iterator();

            while(it.hasNext()) {
                k = (String)it.next();
                found = 0;

                // Searches every scope still on the stack, so a name that an outer evalStream call
                // also recorded is left for that call to handle.
                for(int i = 0; i < this.scopeStack.size(); ++i) {
                    List vars2 = (List)this.scopeStack.get(i);
                    Iterator scopeIt = vars2.iterator();

                    while(scopeIt.hasNext()) {
                        VariableRef vi2 = (VariableRef)scopeIt.next();
                        if (vi2.name.equals(k)) {
                            found = 1;
                            break;
                        }
                    }
                }

                if (found == 0) {
                    this.trySetVariable(k, (String)null);
                }
            }
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Thrown by eval for a Tcl error; keeps the text of the script that failed.
     */
    public static class ExExecute
        extends Exception
    {
        public final String script;

        public ExExecute(String script, String msg)
        {
            super(msg);
            this.script = script;
        }
    }

    /**
     * Carries any throwable of a shell command through the interpreter. Its message, and so the
     * interpreter result that Tcl's catch reads, is the wrapped throwable's message.
     */
    public static class ExTclPassthrough
        extends TclException
    {
        public Throwable wrapped;

        public ExTclPassthrough(Throwable wrapped)
        {
            // Falls back to toString when the wrapped throwable has no message.
            super(null, wrapped.getMessage() != null ? wrapped.getMessage() : wrapped.toString());
            this.wrapped = wrapped;
        }
    }

    /**
     * TclCmdHandler catches this and ends the command without setting a result.
     */
    public static class ExExit
        extends RuntimeException
    {
    }

    /**
     * The message starts with the call stack's text, followed by either a cause string or the
     * stack traces of a throwable.
     */
    public static class ExScriptExecute
        extends Exception
    {
        public ExScriptExecute(CallStack script, String cause)
        {
            super("executing script: " + script + ": " + cause);
        }

        public ExScriptExecute(CallStack script, Throwable e)
        {
            super(describe(script, e));
        }

        /**
         * Captures printStackTrace output in memory, then adds the direct cause's own trace after
         * a Caused by: line.
         */
        private static String describe(CallStack script, Throwable e)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("executing script: " + script + ": ");
            GrowableByteArrayOutputStream2 os = new GrowableByteArrayOutputStream2(1024);
            PrintStream ps = new PrintStream(os);
            e.printStackTrace(ps);
            Throwable cause = e.getCause();
            if (cause != null) {
                ps.println("Caused by:");
                cause.printStackTrace(ps);
                cause.getCause();
            }

            sb.append(os.toString());
            return sb.toString();
        }
    }

    /**
     * Bridges the interpreter's Command interface to the shell's Executable map; a single instance
     * serves every registered name.
     */
    static class TclCmdHandler
        implements Command
    {
        private Shell shell;

        private TclCmdHandler(Shell shell)
        {
            this.shell = shell;
        }

        /**
         * Converts the arguments after the command name to strings. With no arguments argv is
         * null, not an empty array, so an Executable must check for null. The Executable's return
         * value becomes the interpreter result. Any throwable other than ExExit is wrapped in
         * ExTclPassthrough so it can cross the interpreter and be unwrapped by eval or evalStream.
         */
        @Override
        public final void execute(Interp interp, TclObject[] objv)
            throws Shell.ExTclPassthrough
        {
            String cmd = objv[0].toString();
            String[] argv;
            if (objv.length > 1) {
                argv = new String[objv.length - 1];

                for(int i = 1; i < objv.length; ++i) {
                    argv[i - 1] = objv[i].toString();
                }
            } else {
                argv = null;
            }

            Shell sh = this.shell;
            Executable e = (Executable)sh.commands.get(cmd);
            if (e == null) {
                // An unknown name is reported the same way as a failing command.
                throw new Shell.ExTclPassthrough(new Exception("command '" + cmd + "' is unknown"));
            } else {
                try {
                    sh.interp.setResult(e.execute(sh, cmd, argv, sh.out));
                } catch (Shell.ExExit exit) {
                    return;
                } catch (Throwable t) {
                    throw new Shell.ExTclPassthrough(t);
                }
            }
        }

        TclCmdHandler(Shell shell, byte unused)
        {
            this(shell);
        }
    }
}
