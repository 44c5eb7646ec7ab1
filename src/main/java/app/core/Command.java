package app.core;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A command of the shell's interpreter. It receives the interpreter and the words of the command,
 * its name first.
 */
public interface Command {
    void execute(Interp interp, TclObject[] objv) throws TclException;
}
