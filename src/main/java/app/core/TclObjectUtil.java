package app.core;

import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Makes Tcl objects for the shell.
 */
public final class TclObjectUtil {

    private TclObjectUtil() {
    }

    public static TclObject fromString(String value) {
        return TclString.newInstance(value);
    }
}
