/*
 * Holds the result of parsing one command line: a map of option values and the remaining
 * positional arguments. Its accessors turn bad input into ExInvalidArgument.
 */
package app.core;

import arc.mf.aterm.ExInvalidArgument;

import java.io.File;
import java.util.Map;

public final class CommandArgs {
    private final Map options;
    final String[] args;

    public CommandArgs(Map options, String[] args) {
        this.options = options;
        this.args = args;
    }

    /**
     * A null argument array counts as zero arguments, so callers can check bounds without testing
     * for null.
     */
    public final int count() {
        if (args == null) {
            return 0;
        }
        return args.length;
    }

    /**
     * Returns otherwise when i is at or past the end: with count() of 2, i of 2 gives otherwise.
     */
    public final String firstArgOr(int i, String otherwise) {
        if (i < count()) {
            return args[i];
        }
        return otherwise;
    }

    /**
     * offset must be below count(). A directory or a missing path both fail the isFile test.
     */
    public final File fileArg(int offset) {
        String value = args[offset];
        File f = new File(value);
        if (!f.isFile()) {
            throw new ExInvalidArgument(String.format("File '%s' could not be found.", value));
        }
        return f;
    }

    public final String option(String name) {
        String value = (String) options.get(name);
        if (value == null) {
            return null;
        }
        return value;
    }

    /**
     * Matching ignores case, so "TRUE" gives true. An absent option gives dflt, and any other
     * text, such as "yes", throws.
     */
    public final boolean booleanOption(String name, boolean dflt) {
        String v = (String) options.get(name);
        if (v == null) {
            return dflt;
        }
        String lower = v.toLowerCase();
        if ("true".equals(lower)) {
            return true;
        }
        if ("false".equals(lower)) {
            return false;
        }
        throw new ExInvalidArgument(String.format("Invalid boolean value '%s'.", v));
    }
}
