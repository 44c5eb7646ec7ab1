/*
 * Destination for one entry's data: either a stream written under a directory or a symbolic link.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public interface ExportHandler {
    
    boolean exportStream(SeekableInputStream inputStream, File parentDir, XmlElement env) throws IOException;
    
    boolean exportSymlink(File parentDir, ReferenceTarget link) throws IOException;
}
