/*
 * Writes an entry's stream to a file named by entry.path. The file goes in a folder under baseDir
 * named by the request spec's label, or in baseDir itself when the label is null. Failures are
 * logged with the source entry's path and reported as false, not thrown. exportSymlink creates a
 * link whose target is the source entry's value, cast to a String.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileExportHandler implements ExportHandler {

    private Condition construct;
    private File baseDir;
    private EvalContext2 entry;
    private EvalContext2 sourceEntry;
    private ObjectRefCompiler exporter;

    public FileExportHandler(ObjectRefCompiler exporter, EvalContext2 entry, Condition construct, 
            File baseDir, EvalContext2 sourceEntry) {
        this.exporter = exporter;
        this.entry = entry;
        this.construct = construct;
        this.baseDir = baseDir;
        this.sourceEntry = sourceEntry;
    }
    
    @Override
    public boolean exportStream(SeekableInputStream inputStream, File file, XmlElement env) throws IOException {
        try {
            File parentFile = null;
            String dest = construct.getRequestSpec().getLabel();
            // For example, label "out" with baseDir "/exp" gives "/exp/out".
            File destDir = (dest == null) ? baseDir : new File(baseDir, dest);
            if (!destDir.exists()) {
                FileUtils.mkdirsWithPermissions(destDir, ObjectRefCompiler.getPermissionMode(exporter));
            }
            // Normalizes first, so an entry path using ".." to leave destDir is rejected with an
            // IOException, which is logged below.
            parentFile = requireWithin(destDir, new File(destDir, entry.path));
                    
            // A null result means the file is skipped, and the stream is drained so it is still
            // fully consumed.
            File targetFile = ObjectRefCompiler.resolveUniqueFile(exporter, construct.getMode(), parentFile, null);
            if (targetFile != null) {
                FileOutputStream outStream = new FileOutputStream(targetFile);
                try {
                    // No reporter and no byte limit are passed here, unlike the archive handler's
                    // copy.
                    StreamCopy.copy(inputStream, ObjectRefCompiler.createWriter(exporter, outStream, null));
                } finally {
                    outStream.close();
                }
                FileUtils.makeOwnerReadableWritable(targetFile, false);
            } else {
                Utils.readFully((InputStream) inputStream, inputStream.remaining());
            }
        } catch (Throwable t) {
            String errmsg = "Error processing file: " +
                (StringJoiner.isEmpty(sourceEntry.path) ? "<no-name>" : sourceEntry.path) +
                " [construct: " + construct.getDescription() + "]";
            
            ErrorLog.logError(errmsg, t);
            
            return false;
        } finally {
            inputStream.close();
        }
        
        return true;
    }

    @Override
    public boolean exportSymlink(File dest, ReferenceTarget link) throws IOException {
        // A null result also returns true, so skipping counts as success for links.
        File targetFile = ObjectRefCompiler.resolveUniqueFile(exporter, construct.getMode(), dest, null);
        if (targetFile == null) {
            return true;
        }
        // A non-String value causes a ClassCastException.
        Files.createSymbolicLink(targetFile.toPath(), Paths.get((String)sourceEntry.value));
        return true;
    }

    // Ensures the file lies within the given directory
    private static File requireWithin(File dir, File file) throws IOException {
        Path root = dir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(root)) {
            throw new IOException("Path " + file + " lies outside of " + dir);
        }
        return file;
    }

}
