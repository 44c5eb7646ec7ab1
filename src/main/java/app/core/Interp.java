package app.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * The shell's Tcl interpreter: Jacl's tcl.lang.Interp with the script frames of the shell and a
 * record of the global variables each script frame writes. The first evalScript of a frame takes
 * a snapshot of the globals; when it ends, every variable (or array element) that was set, changed
 * or unset is handed to the owner with its value from before (null if it did not exist).
 */
public final class Interp {

    private final tcl.lang.Interp tcl = new tcl.lang.Interp();
    private Callback owner;
    /**
     * Snapshots of the globals, one per script frame being run: the frame depth, then the map.
     */
    private final Stack snapshots = new Stack();

    public TclObject result;
    public int returnCode;
    public String errorMessage;
    public final CallStack callStack = new CallStack();
    public final CallStack traceStack = callStack;

    public Interp() {
        keepResult();
    }

    public final void setOwner(Callback owner) {
        this.owner = owner;
    }

    /**
     * A TclException thrown by the command with a message leaves that message as the result, so
     * that Tcl's catch reads it.
     */
    public final void registerCommand(String name, final Command command) {
        tcl.createCommand(name, (interp, objv) -> {
            try {
                command.execute(this, objv);
            } catch (TclException e) {
                if (e.getMessage() != null) {
                    interp.setResult(e.getMessage());
                }
                throw e;
            }
        });
    }

    public final void removeCommand(String name) {
        tcl.deleteCommand(name);
    }

    public final void evalScript(String script) throws TclException {
        int depth = callStack.frames.size();
        boolean frame = snapshots.isEmpty() || !((Object[]) snapshots.peek())[0].equals(depth);
        if (frame) {
            snapshots.push(new Object[] { depth, globals() });
        }
        try {
            tcl.eval(script, 0);
        } catch (TclException e) {
            returnCode = e.getCompletionCode();
            errorMessage = e.getMessage();
            if (frame && returnCode == TCL.ERROR && ((StackFrame) callStack.frames.peek()).visible) {
                callStack.pushLine(tcl.getErrorLine());
            }
            throw e;
        } finally {
            keepResult();
            if (frame) {
                report((Map) ((Object[]) snapshots.pop())[1]);
            }
        }
    }

    public final TclObject lookupVar(String name, int flags) throws TclException {
        try {
            return tcl.getVar(name, flags);
        } finally {
            keepResult();
        }
    }

    public final void setVarObj(String name, TclObject value, int flags) throws TclException {
        try {
            tcl.setVar(name, value, flags);
        } finally {
            keepResult();
        }
    }

    /**
     * Sets part1, or element part2 of array part1, without it counting as a write of the script
     * frames being run.
     */
    public final void setVarInNamespace(String part1, String part2, TclObject value, int flags) throws TclException {
        try {
            tcl.setVar(part1, part2, value, flags);
            for (Iterator it = snapshots.iterator(); it.hasNext();) {
                ((Map) ((Object[]) it.next())[1]).put(Arrays.asList(part1, part2), value.toString());
            }
        } finally {
            keepResult();
        }
    }

    /**
     * Unsets part1, or element part2 of array part1.
     */
    public final void setVar(String part1, String part2, int flags) throws TclException {
        tcl.unsetVar(part1, part2, flags);
    }

    public final void unsetVar(String name, int flags) throws TclException {
        tcl.unsetVar(name, flags);
    }

    /**
     * Jacl releases its result object when the next command runs, so result holds a copy.
     */
    private void keepResult() {
        result = TclString.newInstance(tcl.getResult().toString());
    }

    public final void setResult(String value) {
        tcl.setResult(value == null ? "" : value);
    }

    /**
     * The global scalars and array elements, keyed by [name, index] (index null for a scalar).
     */
    private Map globals() throws TclException {
        Map vars = new HashMap();
        TclObject saved = tcl.getResult();
        saved.preserve();
        try {
            String[] names = call("info", "globals", null);
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (call("array", "exists", name)[0].equals("1")) {
                    String[] kv = call("array", "get", name);
                    for (int j = 0; j + 1 < kv.length; j += 2) {
                        vars.put(Arrays.asList(name, kv[j]), kv[j + 1]);
                    }
                } else {
                    vars.put(Arrays.asList(name, null), tcl.getVar(name, null, TCL.GLOBAL_ONLY).toString());
                }
            }
        } finally {
            tcl.setResult(saved);
            saved.release();
        }
        return vars;
    }

    /**
     * Runs the command at global level and returns the elements of its result, as strings: the
     * result is released by the next command.
     */
    private String[] call(String cmd, String sub, String arg) throws TclException {
        TclObject words = TclList.newInstance();
        TclList.append(tcl, words, TclString.newInstance(cmd));
        TclList.append(tcl, words, TclString.newInstance(sub));
        if (arg != null) {
            TclList.append(tcl, words, TclString.newInstance(arg));
        }
        tcl.eval(words, TCL.EVAL_GLOBAL);
        TclObject[] elements = TclList.getElements(tcl, tcl.getResult());
        String[] rs = new String[elements.length];
        for (int i = 0; i < rs.length; i++) {
            rs[i] = elements[i].toString();
        }
        return rs;
    }

    private void report(Map before) throws TclException {
        if (owner == null) {
            return;
        }
        Map after = globals();
        Set keys = new HashSet(before.keySet());
        keys.addAll(after.keySet());
        for (Iterator it = keys.iterator(); it.hasNext();) {
            List key = (List) it.next();
            String old = (String) before.get(key);
            if (!Objects.equals(old, after.get(key))) {
                owner.invoke((String) key.get(0), (String) key.get(1), old == null ? null : TclString.newInstance(old));
            }
        }
    }
}
