package arc.file.vfs;

import app.core.ArchiveEntry2;

/**
 * Receives the entries of an archive in order. Returns false to stop.
 */
public interface VirtualTreeVisitor {

    boolean visit(ArchiveEntry2 entry);
}
