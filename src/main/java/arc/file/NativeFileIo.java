package arc.file;

import app.core.Platform;

/**
 * The platform's native file I/O: creating one loads the native library, when it is installed.
 */
public final class NativeFileIo {

    public NativeFileIo() {
        Platform.loadNativeLibrary();
    }
}
