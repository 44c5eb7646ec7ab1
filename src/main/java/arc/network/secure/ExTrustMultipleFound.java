package arc.network.secure;

import java.util.List;

/**
 * Unchecked; more than one trust matches, under the listed aliases.
 */
public class ExTrustMultipleFound extends RuntimeException {

    public ExTrustMultipleFound(List aliases) {
        super("More than one trust found: " + aliases);
    }
}
