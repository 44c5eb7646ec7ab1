/*
 * Defines an abstract command run against an interpreter, plus a helper that binds a command name
 * to an AutoloadStub holding a library name.
 */
package app.core;

import tcl.lang.AutoloadStub;
import tcl.lang.TclException;

public abstract class AutoloadCommand {

    public abstract void execute(Interp interp) throws TclException;

    public static final void registerAutoload(Interp i, String name, String lib) {
        i.addCommand(name, new AutoloadStub(lib));
    }
}
