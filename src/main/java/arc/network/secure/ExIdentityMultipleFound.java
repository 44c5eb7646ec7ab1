package arc.network.secure;

import java.util.List;

/**
 * Unchecked; more than one identity matches, under the listed aliases.
 */
public class ExIdentityMultipleFound extends RuntimeException {

    public ExIdentityMultipleFound(List aliases) {
        super("More than one identity found: " + aliases);
    }
}
