package app.core;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.IOException;

public class ArchiveEntry2 {
    private String name;
    private String path;
    private long size;

    /**
     *  Extract an archive into the specified output directory.  Each entry
     *  within the supplied archive will be written to either a path consisting
     *  of the full path of the entry within the archive, below the supplied
     *  output directory, or that path with its first component removed.
     *
     *@param  it              archive to read the entries from
     *@param  toDir           output directory
     *@param  fullPaths       if true, each entry's full path within the
     *      archive is appended to toDir; otherwise its first component is dropped
     *@param  overwriteExisting  if true, if a file exists, it should be overwritten
     *@param  readOnly  if true, files should be marked readonly
     *@param  listener        optional handler for progress and cancellation
     *@param  forceReadWrite  if true, extracted files and their directories are made writable
     *@return                 number of files written
     *@exception  Exception   thrown if an error occurred during extraction
     */
    public static long extractArchive(
            ArchiveIterator it,
            File toDir,
            boolean fullPaths,
            boolean overwriteExisting,
            boolean readOnly,
            Cancellable listener,
            boolean forceReadWrite)
    {
        // Directory entries are skipped, so only entries with content are written.
        return extractArchive(it, toDir, fullPaths, false, overwriteExisting, readOnly, listener, forceReadWrite);
    }

    public static long extractArchive(
            ArchiveIterator it,
            File toDir,
            boolean fullPaths,
            boolean includeDirectoryEntries,
            boolean overwriteExisting,
            boolean readOnly,
            Cancellable listener,
            boolean forceReadWrite)
    {
        try {
            long count = 0;
            if (it == null) {
                throw new Exception("No archive has been supplied to archive extraction");
            }
            ArchiveEntry3 entry = it.readEntry(false);
            while (entry != null) {
                // Directory entries only create a directory and are not added to the count.
                if (entry.isDirectory()) {
                    if (includeDirectoryEntries) {
                        String name = entry.getName();
                        if (!fullPaths) {
                            // Only the first component is dropped: "top/a/b.txt" becomes
                            // "a/b.txt", and a name without '/' is kept whole.
                            int i = name.indexOf('/');
                            if (i != -1) {
                                name = name.substring(i+1);
                            }
                        }
                        FileUtils.createDirectory(resolveEntry(toDir, name));
                    }
                }
                else {
                    String fn = entry.getName();
                    if (!fullPaths) {
                        int i = fn.indexOf('/');
                        if (i != -1) {
                            fn = fn.substring(i+1);
                        }
                    }
                    // Every entry name passes the containment check before anything is created or
                    // written.
                    File fnof = resolveEntry(toDir, fn);
                    File dir = fnof.getParentFile();
                    if (dir != null) {
                        FileUtils.createDirectories(dir);
                        if (forceReadWrite) {
                            // Makes each directory from toDir down to dir writable, so the file
                            // can be created in it.
                            FileUtils.makeWritableUpTo(toDir, dir, false);
                        }
                    }
                    boolean copyStream = true;
                    // An existing file is either deleted first or left as it is; the returned
                    // count includes only files actually written.
                    if (FileUtils.exists(fnof)) {
                        if (overwriteExisting) {
                            FileUtils.deleteQuietly(fnof);
                        }
                        else {
                            copyStream = false;
                        }
                    }
                    SeekableInputStream in = entry.getInputStream();
                    // Skipped entries are read through the same wrapper, so progress is reported
                    // for them too.
                    if (listener != null) {
                        in = new ProgressInputStream(new NoOpListener(listener), in, true);
                    }
                    if (copyStream) {
                        StreamCopy.copyToFile(in, fnof);
                        ++count;
                    }
                    else {
                        // Skipped entries are still read through to the end.
                        StreamCopy.copy(in, new ByteCounter());
                    }

                    // Applied whether or not the entry was copied, so an existing file that was
                    // kept is marked too.
                    if (readOnly) {
                        fnof.setReadOnly();
                    }
                    else if (forceReadWrite) {
                        FileUtils.makeOwnerReadableWritable(fnof, false);
                    }
                }
                entry = it.readEntry(false);
            }
            return count;
        }
        catch (Throwable thrown) {
            // Checked exceptions from extraction reach the caller undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Returns the file for an entry name below toDir, refusing names that resolve outside it.
    private static File resolveEntry(File toDir, String name) throws IOException {
        File entryFile = new File(toDir, name);
        // With no toDir, names resolve against the current directory.
        File base = (toDir == null ? new File("") : toDir).getCanonicalFile();
        File target = entryFile.getCanonicalFile();
        // Path.startsWith compares whole components: with base /out, /out2/x is rejected, and so
        // is "../x".
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Archive entry is outside the output directory: " + name);
        }
        // The non-canonical file is returned; the canonical forms serve only the check.
        return entryFile;
    }

    public ArchiveEntry2(long type, int formatType, String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }
    public String getName() {
        return name;
    }
    public String getPath() {
        return path;
    }
    public long getSize() {
        return size;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
