package app.core;

import arc.export.matching.parser.ExSyntaxError;
import arc.export.matching.parser.ProfileCompiler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * An export profile: its constructs, tried in order, and the named profiles nested in it that a
 * construct can switch to.
 */
public final class Profile {
    public final String name;
    public final String label;
    public final List filters;
    public final List conditions;

    public Profile(String name, String label, List filters, List conditions) {
        this.name = name;
        this.label = label;
        this.filters = filters;
        this.conditions = conditions;
    }

    /**
     * A profile of one construct.
     */
    public Profile(String name, String label, Condition condition) {
        this(name, label, null, new ArrayList(List.of(condition)));
    }

    /**
     * Reads a profile file (.ecp).
     */
    public static Profile load(File file) throws IOException, ExSyntaxError {
        try (Reader r = new FileReader(file)) {
            return ProfileCompiler.parse(r);
        }
    }

    public Profile findChild(String name) {
        if (filters != null) {
            for (Object p : filters) {
                if (StringJoiner.equalsNullSafe(((Profile) p).name, name)) {
                    return (Profile) p;
                }
            }
        }
        return null;
    }

    public Condition findCondition(String name) {
        for (Object c : conditions) {
            if (StringJoiner.equalsNullSafe(((Condition) c).getConstruct(), name)) {
                return (Condition) c;
            }
        }
        return null;
    }
}
