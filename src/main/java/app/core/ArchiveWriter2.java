/*
 * Writes selected file trees to a binary stream, or just walks them when the stream is null.
 * writeArchive writes a header and calls writeRoots once per ArchiveSpec. writeRoots frames each
 * root and hands it to the recursive writeFileTree, which writes directory markers and one record
 * per file newer than the cutoff. Each of these methods returns the number of files that pass the
 * extension filter. totalBytes and failedFiles are updated during the walk.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class ArchiveWriter2 {
    /**
     * Sum of the sizes of files newer than the cutoff, counted in the latest writeArchive call,
     * which resets it.
     */
    long	totalBytes;

    /**
     * Maximum number of bytes checksummed per file. Zero or less disables checksums, so records
     * then carry no hash.
     */
    long	checksumLimit;
    /**
     * When set, a checksum failure is only printed; otherwise the file is added to failedFiles.
     */
    boolean     warnOnly;
    private boolean     verbose;

    private Map nameIndex;
    private Map idIndex;
    private Vector pendingFiles;
    /**
     * Files whose checksum failed while warnOnly was false; created on the first such failure.
     */
    private Vector	failedFiles;

    private int formatMajor = 1;
    private int formatMinor = 1;

    public ArchiveWriter2() {
        this.checksumLimit = Long.MAX_VALUE;
	this.pendingFiles = null;
	this.failedFiles = null;
	this.totalBytes = 0;
        this.nameIndex = new HashMap();
        this.idIndex = new HashMap();
        this.verbose = false;
        this.warnOnly = false;
    }

    /**
     * Returns the counts from writeRoots summed over every spec in arg4, which must hold only
     * ArchiveSpec elements. arg2 is the modification-time cutoff and is also written into the
     * header. With a null arg1 nothing is written, but the traversal and checksums still run.
     */
    public final long writeArchive(OutputStream arg1, long arg2, List arg4) throws IOException {
    	long writeStats = 0L;
    	this.totalBytes = 0;            
    	java.io.DataOutputStream out = (arg1 == null) ? null : new DataOutputStream(arg1);
    	if(out != null) {
            out.writeInt((int)this.formatMajor);
            out.writeInt((int)this.formatMinor);
            out.writeLong(this.checksumLimit);
            out.writeInt((int)1);
            out.writeInt((int)2);
            out.writeLong(arg2);
            out.writeLong(TimeUtil.policyTime());
    	}	
    	for(int i = 0; i < arg4.size(); i++) {
            ArchiveSpec spec = (ArchiveSpec)arg4.get(i);
            writeStats += this.writeRoots(out, arg2, spec);
    	}
    	return writeStats;
    }

    /**
     * Every root is checked for readability before anything is written for this spec, so an
     * unreadable root fails with no partial output. That check and any I/O error escape unchecked
     * through sneakyThrow. A null roots list means all filesystem roots.
     */
    private long writeRoots(java.io.DataOutputStream out, long lastModified, ArchiveSpec spec) {
        try {
    	long prevModifiedMax = 0L;
		List roots = spec.roots;
		if(roots == null) {
            File[] f = java.io.File.listRoots();
            roots = new java.util.Vector(f.length);
            for(int i = 0; i < f.length; i++)
                roots.add(f[i]);
		}
		for(int i = 0; i < roots.size(); i++) {
                File file = (File)roots.get(i);
                if(!file.canRead()) {
                    throw new Exception("Cannot access/read directory: " + file.getAbsolutePath());
                }
        }
		File rootRef = null;
		for(int i = 0; i < roots.size(); i++) {
            File childRef = (File)roots.get(i);
            // Each root is framed by marker 2 with its parent's path and a closing marker 3. For
            // /home/x the frame carries /home, and writeFileTree nests its own 2 "x" … 3 pair
            // inside it.
            rootRef = childRef.getAbsoluteFile().toPath().normalize().toFile();
            File parentRef = rootRef.getParentFile();
            if(out != null) {
                // A filesystem root has no parent, so its own path is written. Its empty name then
                // keeps writeFileTree from adding a nested marker.
                if(parentRef == null) parentRef = rootRef;
                out.writeInt((int)2);
                java.lang.String path;
                {
                    // For example, C:\ becomes C:/ and then C: once trailing slashes are stripped.
                    // A UNC path keeps its leading double backslash, and only the rest is
                    // converted.
                    String rootPath = parentRef.getAbsolutePath();
                     // Convert Windows UNC paths:
                     if (rootPath.startsWith ("\\\\")) rootPath = "\\\\"+normalizeSlashes (rootPath.substring (2));
                     else rootPath = normalizeSlashes (rootPath);
                     // Strip any trailing '/':
                     while (rootPath.endsWith ("/")) rootPath = rootPath.substring (0, rootPath.length() - 1);
                     path = rootPath;
                }
                writeString(out, path);
          	}          
            long directoryCheckSum = this.writeFileTree(out, lastModified, rootRef, spec);
            prevModifiedMax += directoryCheckSum;
            // parentRef was replaced above whenever out is set, so every framed root gets its
            // closing marker.
            if(out != null && parentRef != null) {
                out.writeInt((int)3);
            }
		}
		if(out != null) {
    		out.flush();
		}
    	return prevModifiedMax;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
        
    /**
     * Recurses depth-first and returns how many non-directory entries under arg3 pass the
     * extension filter, counting them whether or not they are newer than the cutoff. Entries named
     * . or .. count zero.
     */
    private long writeFileTree(DataOutputStream out, long lastModified, File arg3, ArchiveSpec spec)
            throws IOException {
        long totalModifiedMax = 0L;
        if(!arg3.getName().equals(".") && !arg3.getName().equals("..")) {
            if(!arg3.isDirectory()) {
                boolean writeFile;
                // The text after the last occurrence of the searched character in the absolute
                // path must equal an entry of spec.extensions exactly. A path without that
                // character is excluded.
                if(spec.extensions == null) {
                    writeFile = true;
                } else {
		    int iDot;
                    String wholePath;
                    if((iDot = (wholePath = arg3.getAbsolutePath()).lastIndexOf((int)46)) != -1) {
                        String extension = wholePath.substring(iDot + 1);
                        if(spec.extensions.contains(extension)) {
                            writeFile = true;
                        } else {
                            writeFile = false;
                        }
                    } else {
                        writeFile = false;
                    }
                }
                if(writeFile) {
                    long totalLastModifiedMax = totalModifiedMax+1L;
                    long fileLastModified = FileUtils.getLastModified(arg3);
                    // Only files modified strictly after the cutoff are sized, checksummed and
                    // recorded.
                    if(fileLastModified > lastModified) {
                        long hash = 0L;
                        // Stays positive while a check-sum limit applies and the check-sum succeeded
                        long file_hash_ok = this.checksumLimit;
                        long file_size = FileUtils.getFileLength(arg3);
                        this.totalBytes += file_size;
                        if(this.checksumLimit > 0L) {
                            InputStream rawin;
                            try {
                                // The buffer is min(limit, 4096). With a limit of 1000 and a
                                // 5000-byte file, the buffer is 1000 and the stream is wrapped in
                                // SizedInputStream. With the default Long.MAX_VALUE, the buffer is
                                // 4096 and there is no wrapper.
                                rawin = new BufferedInputStream(new FileInputStream(arg3), (this.checksumLimit < 4096L) ? (int)this.checksumLimit : 4096);
                                if(this.checksumLimit < file_size) {
                                    rawin = new SizedInputStream(rawin, this.checksumLimit);
                                }
                                try {
                                    hash = CrcChecksum.checksumOf(rawin);
                                } finally {
                                    rawin.close();
                                }
                            } catch(Throwable hash_exc) {
                                String hash_error_message = new StringBuilder().append("Cannot compute check-sum for '").append(arg3.getAbsolutePath()).append("': ").append(hash_exc.getMessage()).toString();
                                if (warnOnly) System.out.println ("Warning: "+hash_error_message);
                                else {
                                    if (this.failedFiles==null) this.failedFiles = new Vector();
                                    try { this.failedFiles.add (arg3); } catch (Throwable atf_exc) {}
                                }
                                // Zero makes the record carry the false flag and no hash.
                                file_hash_ok = 0L;
                            }
                        }
                        if(out == null) {
                            String fileId = normalizeSlashes(arg3.getAbsolutePath());
                            new FileEntry(fileId, arg3.length(), (long)-1, fileLastModified, fileLastModified, null, null, file_hash_ok, hash);
                        } else {
                            // The record is marker 4, name, size, -1, the modification time twice,
                            // two null node refs, a presence flag, and then the hash only if the
                            // flag is true.
                            out.writeInt((int)4);
                            writeString(out, arg3.getName());
                            out.writeLong(file_size);
                            out.writeLong(-1L);
                            out.writeLong(fileLastModified);
                            out.writeLong(fileLastModified);
                            writeNodeRef(out, (NodeRef)null);
                            writeNodeRef(out, (NodeRef)null);
                            if(file_hash_ok > 0L) {
                                out.writeBoolean(true);
                                out.writeLong(hash);
                            } else if(file_hash_ok <= 0L) {
                                out.writeBoolean(false);
                            }
                        }
                    }
                    totalModifiedMax = totalLastModifiedMax;
                }
            } else {
                // Unlistable or empty directories write nothing and count zero.
                File[] childRefs = FileUtils.listChildren(arg3);
                if(childRefs != null && childRefs.length != 0) {
                    String dirId = arg3.getName();
                    // An empty name, as for a filesystem root, suppresses this level's markers,
                    // because writeRoots already framed it.
                    if(dirId != null && dirId.length() == 0) {
                        dirId = null;
                    }
                    if(out != null && dirId != null) {
                        out.writeInt((int)2);
                        writeString(out, arg3.getName());
                    }
                    for(int childIndex = 0; childIndex < childRefs.length; childIndex++) {
                        long checkSum = writeFileTree(out, lastModified, childRefs[childIndex], spec);
                        totalModifiedMax = totalModifiedMax + checkSum;
                    }
                    if(out != null && dirId != null) {
                        out.writeInt((int)3);

                    }
                }
            }
        }
        return totalModifiedMax;
    }

    private static String normalizeSlashes(String path) {
    	return path.replace('\\', '/');
    }
        
    /**
     * The prefix is the UTF-8 byte count. Null and empty both encode as 0, so a reader cannot tell
     * them apart.
     */
    private static void writeString(DataOutputStream out, String in) throws IOException {
        if(in == null || in.length() == 0) {
            out.writeInt(0);
        } else {
            byte[] arr = in.getBytes("UTF-8");
            out.writeInt(arr.length);
            out.write(arr);
        }
    }

    /**
     * A null reference is written as id 0.
     */
    private static void writeNodeRef(DataOutputStream out, NodeRef ref) throws IOException {
        if(ref == null) {
            out.writeInt(0);
        } else {
            out.writeInt((int)ref.id);
        }
    }

    // Rethrows any exception, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
