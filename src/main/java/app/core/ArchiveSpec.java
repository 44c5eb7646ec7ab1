/*
 * Holds what one archive pass covers: roots, accepted extensions and a hidden-files flag.
 */
package app.core;

import java.util.List;

public final class ArchiveSpec {
    List roots = null;
    List	extensions = null;
    private boolean includeHidden = false;
}
