/*
 * Splits a command's raw words into leading options and positional arguments, then enforces the
 * command's argument count and allowed option names before returning a CommandArgs.
 */
package app.core;

import arc.mf.aterm.ExInvalidArgument;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CommandParser {
    /**
     * A null input gets this one shared result, so nothing is allocated for it.
     */
    private static final CommandArgs EMPTY_RESULT = new CommandArgs(Collections.<String, String>emptyMap(), new String[0]);
    private final String name;
    private final int minArgs;
    private final int maxArgs;
    /**
     * Checked against option names after they are lower-cased, so entries only match when written
     * in lower case.
     */
    private final List allowedOptions;

    public CommandParser(String name, int minArgs, int maxArgs) {
        this(name, minArgs, maxArgs, Collections.emptyList());
    }

    public CommandParser(String name, int minArgs, int maxArgs, List allowedOptions) {
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.allowedOptions = allowedOptions;
    }

    public final CommandArgs parse(String[] args) {
        if (args == null) {
            Utils.checkArgumentCount(name, args, minArgs, maxArgs);
            return EMPTY_RESULT;
        }
        Map<String, String> options = new HashMap<>();
        int i = 0;
        // Leading "-name value" pairs are options; the rest are positional arguments.
        while (i < args.length && args[i].startsWith("-")) {
            // The word after an option name is always taken as its value, even if it starts with
            // '-'. For example, "-a -b c" gives a=-b and the positional argument c.
            String opt = args[i++];
            if (opt.length() == 1) {
                throw new ExInvalidArgument(String.format("'-' must be followed by the option name for command '%s'.", name));
            }
            if (i >= args.length) {
                throw new ExInvalidArgument(String.format("Option '%s' requires a value for command '%s'.", opt, name));
            }
            String val = args[i++];
            // Names lose their dash and are lower-cased, and a repeated option keeps its last
            // value: "-Out x -out y" yields out=y.
            options.put(opt.substring(1).toLowerCase(), val);
        }
        args = Utils.subArray(args, i, args.length);
        // The count is checked before the option names, so a wrong count is reported even when an
        // unknown option is also present.
        Utils.checkArgumentCount(name, args, minArgs, maxArgs);
        Set k = new HashSet(options.keySet());
        k.removeAll(allowedOptions);
        if (!k.isEmpty()) {
            throw new ExInvalidArgument(String.format("Unknown option(s) '%s' for command '%s'", k, name));
        }
        return new CommandArgs(options, args);
    }
}
