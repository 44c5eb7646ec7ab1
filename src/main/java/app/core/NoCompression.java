package app.core;

import arc.licence.LicencedResource;
import arc.pc.Worker;

/**
 * The archive pipeline's worker when no compression is asked for: chunks pass as they are.
 */
public final class NoCompression implements Worker {

    public static final NoCompression INSTANCE = new NoCompression();

    private NoCompression() {
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public ArchiveTransform acquire(LicencedResource resource) {
        return new ArchiveTransform(resource);
    }

    @Override
    public ArchiveTransform release(LicencedResource resource) {
        return new ArchiveTransform(resource);
    }
}
