package app.core;

import arc.archive.ArchiveRegistry;

/**
 * This class ensures that any required archive formats are
 * registered with the system. It updates the {@link ArchiveRegistry}
 * repository with the known archive formats; it has to be updated
 * when further formats are supported.
 */
public final class ArchiveInitializer {

    private static boolean registered=false;

    /**
     * Synchronized so that only one call registers. The flag is set only after all five succeed,
     * so if any registration throws, the next call starts again from the first.
     */
    public final synchronized static void registerArchives() {
        if(registered) {
            return;
        }

        ArchiveRegistry.register(new ArchiveFormatOne());
        ArchiveRegistry.register(new JarFormat());
        ArchiveRegistry.register(new ArchiveFormatTwo());
        ArchiveRegistry.register(new ArchiveFormatThree());
        ArchiveRegistry.register(new ArchiveFormatFour());
        registered = true;
    }
}
