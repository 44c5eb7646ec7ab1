/*
 * Pairs a stream's target file with its open handle; FileStreamManager keeps one of these for each
 * stream id.
 */
package app.core;

import java.io.File;
import java.io.RandomAccessFile;

final class OpenFile {
    File file;
    RandomAccessFile handle;

    public OpenFile(File file, RandomAccessFile handle) {
        this.file = file;
        this.handle = handle;
    }
}
