/*
 * File filter for SourceCommand's directory walk: it accepts names ending in '.tcl' in any letter
 * case, and every directory so the walk can descend into it.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

final class TclFileFilter implements FileFilter {
    TclFileFilter(final SourceCommand command) {
    }

    @Override
    public boolean accept(final File file) {
        final String name;
        if ((name = file.getName()).toLowerCase().endsWith(".tcl")) {
            return true;
        }
        if (file.isDirectory()) {
            return true;
        }
        return false;
    }
}
