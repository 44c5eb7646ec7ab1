/*
 * Static file-system helpers built on java.io.File and java.nio.file: recursive deletion that
 * removes children before their parents and can prune emptied directories back to a root, moves
 * that turn failures into descriptive IOExceptions, and string helpers for names, extensions and
 * separators. Ancestor chains drive getCommonParent and the upward walks used for pruning and for
 * permission setting, while a FileMatcher decides what the two counting walks tally. Directory
 * creation with a mode runs top-down through mkdirsWithPermissions. The only shared state,
 * fileAttributeSupport, records whether POSIX modes can be set so that later calls can skip the
 * attempt.
 */
package app.core;

import arc.utils.DateTime;
import arc.utils.Task;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class FileUtils {
	private static volatile boolean cancelled = false;
	private static volatile boolean verbose = false;
	/**
	 * Three-state record of POSIX mode support: null until trySetPosixPermissions first succeeds
	 * or fails, then TRUE or FALSE. It is volatile so every thread sees the latest result.
	 */
	private static volatile Boolean fileAttributeSupport = null;

	public static boolean isSymbolicLink(File f) {
		return Files.isSymbolicLink(f.toPath());
	}

	/**
	 * A symbolic link is deleted as the link itself, so the contents of its target are never
	 * walked. Otherwise the children go first, because File.delete fails on a non-empty directory.
	 * A plain file reaches the final delete directly, since deleteChildren returns true for
	 * non-directories. The result is true only when that final delete of file1 succeeds.
	 */
	public static boolean deleteRecursively(File file1) throws IOException {
		DeletionListener listener = null;
		if (Files.isSymbolicLink(file1.toPath()) || deleteChildren(file1, false, listener)) {
			Task.abortCurrent();
			if (deleteQuietly(file1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empties dir but keeps dir itself; a non-directory is left untouched and gives true.
	 */
	public static boolean deleteContents(File dir) throws IOException {
		DeletionListener listener = null;
		return deleteChildren(dir, false, (DeletionListener) listener);
	}

	/**
	 * Walks one level, recursing into real subdirectories through deleteEntry and removing files
	 * and links with deleteQuietly. A non-directory counts as already done. Any Throwable during
	 * the walk ends it with false, and the finally block closes the stream on every path.
	 */
	private static boolean deleteChildren(File dir, boolean verbose, DeletionListener listener) throws IOException {
		if (!dir.isDirectory()) {
			return true;
		}
		Path path = dir.toPath();
		DirectoryStream<Path> dirStream = Files.newDirectoryStream(path);
		try {
			for (Path entry : dirStream) {
				Task.abortCurrent();
				// Symbolic links to directories fall to the else branch, so the link is removed
				// without deleting anything it points to.
				if (entry.toFile().isDirectory() && !Files.isSymbolicLink(entry)) {
					deleteEntry(entry.toFile(), verbose, listener);
				} else {
					File toDelete = entry.toFile();
					deleteQuietly(toDelete);
				}
			}
		} catch (Throwable t) {
			return false;
		} finally {
			dirStream.close();
		}
		return true;
	}

	/**
	 * Works depth-first, because a directory's contents must be gone before the directory can be
	 * deleted. Returns false when the walk failed or when the entry itself could not be deleted.
	 */
	private static boolean deleteEntry(File entry, boolean verbose, DeletionListener listener) throws IOException {
		if (!deleteChildren(entry, verbose, listener)) {
			return false;
		}
		long length = 0L;
		if (listener != null) {
			length = entry.length();
		}
		if (deleteFile(entry, verbose)) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes toDelete, then removes the now-empty directories above it, up to but not including
	 * rootToPrune. The verbose and listener arguments are not passed on; both calls use false and
	 * null. Returns false when the delete fails, and also when rootToPrune is null or missing,
	 * even though toDelete is gone by then.
	 */
	public static boolean deleteAndPrune(File rootToPrune, File toDelete, boolean verbose, DeletionListener listener) throws IOException {
		// Captured before the deletion, since pruning starts at the deleted entry's parent.
		File parent = toDelete.getParentFile();
		if (!deleteEntry(toDelete, false, null)) {
			return false;
		}
		if (rootToPrune != null && rootToPrune.exists()) {
			pruneEmptyDirs(rootToPrune, parent, false, null);
			return true;
		}
		return false;
	}

	/**
	 * Climbs from dir toward the root, deleting each directory that lists no entries. It stops at
	 * the root (absolute paths compared case-insensitively), at the first directory with any
	 * entry, or when listFiles returns null. Example: with root /r and dir /r/a/b, where b is
	 * empty and a holds only b, b is deleted, then a, and then the loop reaches /r and stops.
	 */
	private static void pruneEmptyDirs(File rootToPrune, File dir, boolean verbose, DeletionListener listener) throws IOException {
		String rootPath = rootToPrune.getAbsolutePath();
		File currentDir = dir;
		while (true) {
			String currentPath = currentDir.getAbsolutePath();
			if (StringJoiner.equalsIgnoreCaseNullSafe(rootPath, currentPath)) {
				break;
			}
			File[] list = currentDir.listFiles();
			if (list != null && list.length <= 0) {
				File parent = currentDir.getParentFile();
				long length = 0L;
				if (currentDir != null) {
					length = currentDir.length();
				}
				deleteFile(currentDir, verbose);
				currentDir = parent;
			} else {
				break;
			}
		}
	}

	/**
	 * Never throws: a null file or any failure gives false.
	 */
	public static boolean deleteQuietly(File file) {
		if (file == null) {
			return false;
		}
		try {
			return deleteFile(file, false);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * With verbose set, Files.delete reports every failure other than a missing file as an
	 * IOException (for example a non-empty directory). Without it, File.delete turns every failure
	 * into false.
	 */
	public static boolean deleteFile(File file, boolean verbose) throws IOException {
		if (file == null) {
			return false;
		}
		if (verbose) {
			try {
				Files.delete(file.toPath());
				return true;
			} catch (NoSuchFileException e) {
				return false;
			}
		} else {
			return file.delete();
		}
	}

	public static boolean exists(File file) {
		if (file == null) {
			return false;
		}
		return Files.exists(file.toPath());
	}

	/**
	 * Replaces an existing destination.
	 */
	public static boolean moveFile(File src, File dest) throws IOException {
		return moveFileWithOption(src, dest, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * A null option means a plain Files.move, which fails if dest already exists. Failures come
	 * back as an IOException whose message says which of src and dest still exist.
	 */
	private static boolean moveFileWithOption(File src, File dest, StandardCopyOption option) throws IOException {
		if (src == null || dest == null) {
			return false;
		}
		try {
			Path srcPath = src.toPath();
			Path destPath = dest.toPath();
			if (option == null) {
				Files.move(srcPath, destPath);
			} else {
				Files.move(srcPath, destPath, option);
			}
			return true;
		} catch (NoSuchFileException e) {
			if (!src.exists()) {
				throw new IOException("Move failed: cannot move " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " Source file " + src.getAbsolutePath() + " does not exist.", e);
			}
			File parent = dest.getParentFile();
			if (parent != null && parent.exists()) {
				throw e;
			}
			throw new IOException("Move failed: cannot move " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " Destination file " + dest.getAbsolutePath() + ". Parent path " + (parent == null ? "" : parent.getAbsolutePath()) + " not found." + " Source still exists.", e);
		} catch (Throwable t) {
			String msg;
			if (exists(dest)) {
				if (exists(src)) {
					msg = "Move file " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " indicated a failure. Both source and destination files exist.";
					msg = msg + " The modification time of the source file is " + DateTime.format(new Date(src.lastModified()), true) + ", and the destination file is " + DateTime.format(new Date(dest.lastModified()), true);
				} else {
					msg = "Move file " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " indicated a failure. The source file no longer exists, and the destination file does exist.";
					msg = msg + " The modification time of the destination file is " + DateTime.format(new Date(dest.lastModified()), true);
				}
			} else {
				if (exists(src)) {
					msg = "Move file " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " indicated a failure. The destination does not exist.";
					msg = msg + " The modification time of the source file is " + DateTime.format(new Date(src.lastModified()), true);
				} else {
					msg = "Move file " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " indicated a failure. Both the source and destination files do not exist.";
				}
			}
			throw new IOException(msg, t);
		}
	}

	/**
	 * Returns every suffix that follows a dot in the last '/'-separated segment, longest first, or
	 * null when there is no dot; only '/' counts as a separator. Example: "dir/archive.tar.gz"
	 * gives ["tar.gz", "gz"], and "name." loses its trailing dot and gives null.
	 */
	public static List getNameSuffixes(String fileNameOrPath) {
		if (fileNameOrPath == null) {
			return null;
		}
		String fileName = fileNameOrPath;
		int slashIndex;
		if ((slashIndex = fileNameOrPath.lastIndexOf('/')) != -1) {
			fileName = fileNameOrPath.substring(slashIndex + 1);
		}
		// Only one trailing dot is dropped: "x.." becomes "x." and yields a single empty-string
		// suffix.
		if (fileName.endsWith(".")) {
			fileName = fileName.substring(0, fileName.length() - 1);
		}
		int dotIndex;
		if ((dotIndex = fileName.indexOf('.')) == -1) {
			return null;
		}
		ArrayList results = new ArrayList();
		dotIndex++;
		String suffix = fileName.substring(dotIndex);
		results.add(suffix);
		for (dotIndex = suffix.indexOf('.'); dotIndex != -1; dotIndex = suffix.indexOf('.')) {
			dotIndex++;
			suffix = suffix.substring(dotIndex);
			results.add(suffix);
		}
		return results;
	}

	/**
	 * Returns the text after the last dot, or null when there is no dot or nothing follows it:
	 * "a.tar.gz" gives "gz" and "a." gives null. A dot in a directory name counts too, so
	 * "/x.d/file" gives "d/file".
	 */
	public static String getExtension(String name) {
		if (name == null) {
			return null;
		}
		int dotIndex;
		if ((dotIndex = name.lastIndexOf('.')) == -1) {
			return null;
		}
		String ext;
		if ((ext = name.substring(dotIndex + 1)).length() == 0) {
			return null;
		}
		return ext;
	}

	/**
	 * Returns the whole string when ch does not occur.
	 */
	public static String substringAfterLast(String str, char ch) {
		if (str == null) {
			return null;
		}
		int idx;
		if ((idx = str.lastIndexOf(ch)) == -1) {
			return str;
		}
		return str.substring(idx + 1);
	}

	/**
	 * Cuts at the last dot: "a.tar.gz" becomes "a.tar", a name with no dot comes back unchanged,
	 * and ".profile" becomes the empty string.
	 */
	public static String stripExtension(String name) {
		if (name == null) {
			return null;
		}
		int dotIndex;
		if ((dotIndex = name.lastIndexOf('.')) == -1) {
			return name;
		}
		return name.substring(0, dotIndex);
	}

	/**
	 * With one file the answer is that file's absolute parent. With several, each file's ancestor
	 * chain is built root-first, and the deepest index at which every chain holds equal File
	 * objects wins; paths are compared as given, not made absolute. Example: /a/b/c.txt and
	 * /a/d.txt give [/, /a, /a/b, /a/b/c.txt] and [/, /a, /a/d.txt]; indexes 0 and 1 match and
	 * index 2 does not, so the answer is /a. A listed path that is an ancestor of all the others
	 * is itself the answer, and null comes back when even the first elements differ.
	 */
	public static File getCommonParent(List files) {
		if (Utils.isEmpty(files)) {
			return null;
		}
		if (files.size() == 1) {
			return ((File) files.get(0)).getAbsoluteFile().getParentFile();
		}
		ArrayList ancestorLists = new ArrayList(files.size());
		Iterator it = files.iterator();
		while (it.hasNext()) {
			List ancestors = getAncestors((File) it.next());
			ancestorLists.add(ancestors);
		}
		// Only indexes present in every chain can be compared, so the shortest chain limits the
		// scan.
		int minLen = Integer.MAX_VALUE;
		it = ancestorLists.iterator();
		while (it.hasNext()) {
			List list = (List) it.next();
			if (list.size() < minLen) {
				minLen = list.size();
			}
		}
		File commonParent = null;
		for (int index = 0; index < minLen; index++) {
			File common = null;
			Iterator itty = ancestorLists.iterator();
			while (itty.hasNext()) {
				List list = (List) itty.next();
				if (common == null) {
					common = (File) list.get(index);
				} else {
					File current = (File) list.get(index);
					if (!common.equals(current)) {
						common = null;
						break;
					}
				}
			}
			if (common == null) {
				break;
			}
			commonParent = common;
		}
		return commonParent;
	}

	/**
	 * Builds the chain from the top of the path down to child, inclusive. For a relative path it
	 * starts at the path's first named element, not at a filesystem root.
	 */
	private static List getAncestors(File child) {
		ArrayList ancestors = new ArrayList();
		ancestors.add(child);
		File parent = child.getParentFile();
		while (parent != null) {
			ancestors.add(parent);
			parent = parent.getParentFile();
		}
		Collections.reverse(ancestors);
		return ancestors;
	}

	/**
	 * Counts the non-directory files under file that matcher rejects. Directories are never passed
	 * to matcher, and a rejected plain file given directly counts as 1.
	 */
	public static int countRejected(File file, FileMatcher matcher) throws IOException {
		if (file.isDirectory()) {
			int total = 0;
			Path dirPath = file.toPath();
			DirectoryStream<Path> stream = Files.newDirectoryStream(dirPath);
			try {
				for (Path pathEntry : stream) {
					int i = countRejected(pathEntry.toFile(), matcher);
					total += i;
				}
				int i = total;
				return i;
			} finally {
				stream.close();
			}
		}
		if (!matcher.accept(file)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Directories are checked with matcher first: a rejected directory counts 0 and its subtree is
	 * skipped, while an accepted one is walked. Files are counted as in countRejected.
	 */
	public static int countRejectedWithPruning(File file, FileMatcher matcher) throws IOException {
		if (file.isDirectory()) {
			int total = 0;
			if (matcher.accept(file)) {
				Path dirPath = file.toPath();
				DirectoryStream<Path> stream = Files.newDirectoryStream(dirPath);
				try {
					for (Path pathEntry : stream) {
						int i = countRejectedWithPruning(pathEntry.toFile(), matcher);
						total += i;
					}
				} finally {
					stream.close();
				}
			}
			return total;
		} else if (!matcher.accept(file)) {
			return 1;
		}
		return 0;
	}

	/**
	 * ownerOnly is true, so read and write are granted to the owner only where supported. The result
	 * reflects only the write call.
	 */
	public static boolean makeOwnerReadableWritable(File file, boolean failOnError) {
		boolean success = false;
		try {
			file.setReadable(true, true);
			success = file.setWritable(true, true);
		} catch (Throwable t) {
			if (!failOnError) {
				return success;
			}
			throw t;
		}
		return success;
	}

	/**
	 * Grants owner read and write on target and on each ancestor up to but not including root,
	 * comparing absolute paths exactly and case-sensitively. If root is never met, the walk ends
	 * after the top of the path.
	 */
	public static void makeWritableUpTo(File root, File target, boolean removeReadExecute) {
		File currentFile = target;
		while (currentFile != null && !StringJoiner.equalsNullSafe(root.getAbsolutePath(), currentFile.getAbsolutePath())) {
			makeOwnerReadableWritable(currentFile, false);
			currentFile = currentFile.getParentFile();
		}
	}

	/**
	 * Creates the missing folders above target with the given mode, so that a file can be moved
	 * there.
	 */
	public static void makeWritableUpTo(File target, int mode) throws IOException {
		ensureParentDirectoryExists(target, mode);
	}

	/**
	 * Returns false both on failure and when dest already exists, as File.mkdirs does.
	 */
	public static boolean createDirectories(File dest) {
		return dest.mkdirs();
	}

	/**
	 * Expects file to have a parent path. Returns false when that parent already exists.
	 */
	public static boolean createParentDirectories(File file) {
		File parent = file.getParentFile();
		return parent.mkdirs();
	}

	public static boolean createDirectory(File file) {
		return file.mkdir();
	}

	/**
	 * Null gives 0, and so does a missing file through File.length.
	 */
	public static long getFileLength(File file) {
		if (file == null) {
			return 0L;
		}
		return file.length();
	}

	/**
	 * Returns null when file is not a directory or cannot be listed.
	 */
	public static File[] listChildren(File file) {
		File[] children;
		return children = file.listFiles();
	}

	public static boolean isDirectory(File file) {
		return file.isDirectory();
	}

	/**
	 * Prefers the NIO timestamp. On IOException it falls back to File.lastModified, which gives 0
	 * for a missing file.
	 */
	public static long getLastModified(File file) {
		try {
			return Files.getLastModifiedTime(file.toPath()).toMillis();
		} catch (IOException e) {
			return file.lastModified();
		}
	}

	/**
	 * Writes buffer at an absolute position without moving the channel's own position, looping
	 * until a single write takes everything that remained. Example: with 100 bytes left, the first
	 * write takes 60 and pos moves on by 60; the second takes the last 40 and ends the loop. An
	 * empty buffer ends after one zero-length write.
	 */
	public static void writeFully(FileChannel channel, ByteBuffer buffer, long position) {
		long pos = position;
		boolean written = true;
		while (written) {
			int remaining = buffer.remaining();
			try {
				int n;
				if ((n = channel.write(buffer, pos)) == remaining) {
					written = false;
				}
				pos += n;
			} catch (IOException e) {
				// A write interrupted by a signal is retried; anything else propagates unchecked.
				String msg;
				if (!StringJoiner.equalsIgnoreCaseNullSafe((msg = e.getMessage()), "interrupted system call")) {
					throw sneakyThrow(e);
				}
			}
		}
	}

	/**
	 * Compared with File.separatorChar to detect platforms that already use '/'.
	 */
	private static Character unixSeperator = '/';

	public static String getNormalizedPath(File file) {
		if (file == null) {
			return null;
		}
		return normalizeSeparators(file.getAbsolutePath());
	}

	/**
	 * Replaces the platform separator with '/', so C:\dir\f becomes C:/dir/f on Windows. On
	 * platforms that use '/' the path is returned as is.
	 */
	public static String normalizeSeparators(String path) {
		if (path == null) {
			return null;
		}
		if (File.separatorChar == unixSeperator.charValue()) {
			return path;
		}
		if (File.separatorChar == '\\') {
			return toForwardSlashes(path);
		}
		String result;
		return (result = path.replace(File.separator, "/"));
	}

	private static String toForwardSlashes(String path) {
		String result;
		return (result = path.replace(File.separator, "/"));
	}

	/**
	 * Tries FileModeSetter.setUnixMode while support is unknown or confirmed. The first
	 * UnsupportedOperationException records FALSE, and after that every call returns false without
	 * trying. Other IOExceptions propagate and leave the recorded value as it was.
	 */
	public static boolean trySetPosixPermissions(File file, int mode) throws IOException {
		if (fileAttributeSupport != null && !fileAttributeSupport.booleanValue()) {
			return false;
		}
		try {
			FileModeSetter.setUnixMode(file, mode);
			if (fileAttributeSupport == null) {
				fileAttributeSupport = Boolean.TRUE;
			}
			return true;
		} catch (UnsupportedOperationException e) {
			fileAttributeSupport = Boolean.FALSE;
			return false;
		}
	}

	private static void ensureParentDirectoryExists(File file, int mode) throws IOException {
		File parent = file.getParentFile();
		mkdirsWithPermissions(parent, mode);
	}

	/**
	 * Recurses to the topmost missing ancestor first, then creates each level on the way back
	 * down, applying mode only to the directories this call actually made. Example: if /a exists
	 * and /a/b/c is requested, /a/b is created and given mode, then /a/b/c. An existing path is
	 * left alone and its mode is not changed.
	 */
	public static void mkdirsWithPermissions(File file, int mode) throws IOException {
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			ensureParentDirectoryExists(file, mode);
			// mkdir returns false if the directory appeared in the meantime or could not be
			// created; either way no mode is applied and nothing is thrown.
			if (file.mkdir()) {
				trySetPosixPermissions(file, mode);
			}
		}
	}

	/**
	 * Forces the channel's contents to storage, and its metadata too when metaData is true. The
	 * finally block makes the closing TimeUtil.nanoTime call run even when force throws.
	 */
	public static void forceWithCheck(FileChannel channel, boolean metaData, Cancellable cancellable) throws IOException {
		if (cancellable != null) {
			TimeUtil.nanoTime();
		}
		try {
			channel.force(metaData);
		} finally {
			if (cancellable != null) {
				TimeUtil.nanoTime();
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original checked exception leaves unchanged.
		// The RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
