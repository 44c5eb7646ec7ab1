package app.core;

import arc.file.matching.ArchiveFormat;
import arc.file.matching.ConstructExtractArchive;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.ConsumerService;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public abstract class ArchiveTask {

	public ArchiveTask(String name) {
		this.name = name;
		this.alias = null;
		this.location = null;
		this.enabled = true;
		// forced starts as FALSE, not null, so isForcedSet returns true until forced is set to
		// null.
		this.forced = Boolean.FALSE;
		this.descend = Boolean.TRUE;
		// A negative depth means no limit; getDepth then returns 0.
		this.depth = -1;
		this.format = ArchiveFormat.AAR;
		this.limit = Integer.MAX_VALUE;
		this.pendingFiles = null;
		this.metadata = null;
		this.consumer = null;
		this.spec = null;
		this.extractor = null;
		this.destination = null;
		this.resolver = null;
		this.done = false;
	}

	public String name;

	public String alias;

	public String location;

	public boolean enabled;

	public Boolean descend;

	public Boolean forced;

	public int depth;

	public ArchiveFormat format;

	public int limit;

	private List pendingFiles;

	public ConstructMetadata metadata;

	public ConsumerService consumer;

	public ArchiveOptions spec;

	public ConstructExtractArchive extractor;

	public Destination destination;

	public RemoteServerResolver resolver;

	public boolean done;

	/**
	 * The profile's "consume content no|yes": whether the content of what matches is imported.
	 * Null, the default, is yes.
	 */
	public Boolean caseSensitive;

	/**
	 * In a group, whether this term must match the file right after the previous term's; the
	 * profile's "optional" before a term clears it.
	 */
	public boolean joined;

	/**
	 * Whether an archive made from a folder gets an entry for each empty folder in it.
	 */
	public boolean emitDirEntries;

	public final String getName() {

		if (this.name == null) {
			return "<unnamed>";
		}
		return this.name;
	}

	public final boolean isForcedSet() {

		if (this.forced == null) {
			return false;
		}
		return true;
	}

	public final boolean isForced() {

		if (this.forced == null) {
			return false;
		}
		return this.forced;
	}

	/**
	 * A null descend counts as descending.
	 */
	public final boolean shouldDescend() {

		if (this.descend == null) {
			return true;
		}
		return this.descend;
	}

	public final boolean hasDestination() {

		return this.destination != null;
	}

	/**
	 * Maps each file under basePath to the same relative path under destination.path. Files
	 * outside basePath go to the destination root by name. For example, with base /a, file
	 * /a/b/c.txt and destination /d, the target is /d/b/c.txt. Requires a destination. Returns
	 * null for a null or empty list.
	 */
	public final List pathPairs(File basePath, List files) {

		if (files == null) {
			return null;
		}
		List pairs = null;
		String prefix = FileUtils.getNormalizedPath(basePath);
		for (Object obj : files) {
			File file = (File) obj;
			String path = FileUtils.getNormalizedPath(file);
			String toPath = this.destination.path;
			if (path.startsWith(prefix)) {
				toPath += path.substring(prefix.length());
			} else {
				toPath = (new File(toPath, file.getName())).getPath();
			}
			toPath = (new File(toPath)).getAbsolutePath();
			PathPair pp = new PathPair(file.getAbsolutePath(), toPath,
					this.destination.overwrite);
			if (pairs == null) {
				pairs = new ArrayList();
			}
			pairs.add(pp);
		}
		return pairs;
	}

	public final boolean hasResolver() {

		return this.resolver != null;
	}

	public boolean hasDepthLimit() {

		if (this.depth < 0) {
			return false;
		}
		return true;
	}

	public final int getDepth() {

		if (this.depth < 0) {
			return 0;
		}
		return this.depth;
	}

	public final boolean isEnabled() {

		return this.enabled;
	}

	/**
	 * When directories are not expanded, a symbolic link counts as accessible without a read
	 * check.
	 */
	public final boolean isAccessible(FileSystemCompiler c, File f) {

		if (Files.isSymbolicLink(f.toPath()) && !c.expandDirectories) {
			return true;
		}
		if (!f.canRead()) {
			return false;
		}
		return true;
	}

	/**
	 * Whether this construct matches what the cursor is at, without moving the cursor.
	 */
	public abstract boolean visit(FileSystemCompiler c, FileCursor files)
			throws IOException;

	/**
	 * Checks a file found inside what this construct matched before it is handed on.
	 */
	public boolean accepts(FileSystemCompiler c, File f) {

		return isAccessible(c, f);
	}

	/**
	 * The profile's "encapsulate as archive": what matches is sent as one archive.
	 */
	public final boolean isArchiveRequested() {

		return hasDepthLimit();
	}

	/**
	 * An archive is one asset, named after the file or folder it was made from, even where that
	 * is a folder.
	 */
	public final boolean isNamed() {

		return isArchiveRequested();
	}

	public final boolean consumesContent() {

		return this.caseSensitive == null || this.caseSensitive;
	}

	/**
	 * Whether the content of a file goes with its asset.
	 */
	public final boolean isFile() {

		return consumesContent();
	}

	/**
	 * The profile's "file as reference": the asset refers to the file where it is instead of
	 * holding its content, so no content is sent.
	 */
	public final boolean isDescribed() {

		return hasResolver();
	}

	public final boolean isLink() {

		return hasResolver();
	}

	/**
	 * Whether the handler is done with a file as soon as it took it, no content being sent.
	 */
	public final boolean isTemporary() {

		return hasResolver();
	}

	public final List resolve(File basePath, List files) {

		return pathPairs(basePath, files);
	}

	public boolean apply(FileSystemCompiler c, FileCursor files,
			EntryHandler handler, boolean isForUpdate, boolean isPreDetected)
			throws ConstructMetadataException, ExTerminated,
			CsumMismatchException, ExInvalidPathSyntax, ExNoRootNode,
			ExSyntaxError, ExInvalid, IOException, InterruptedException {

		return visitWith(c, files, handler, isForUpdate, isPreDetected);
	}

	/**
	 * Takes the next file from the cursor. When the extractor matches, its output is appended to
	 * the cursor, so it is visited later in the same walk. The forced path hands the file to
	 * processFile with metadata. Otherwise the file is only visited, and moves are queued if there
	 * is a destination.
	 */
	public boolean visitWith(FileSystemCompiler c, FileCursor files,
			EntryHandler handler, boolean isForUpdate, boolean isPreDetected)
			throws ConstructMetadataException, ExTerminated,
			CsumMismatchException, ExInvalidPathSyntax, ExNoRootNode,
			ExSyntaxError, ExInvalid, IOException, InterruptedException {

		File file = files.next();
		boolean skipped = false;
		if (this.extractor != null) {
			// Reset before matching, so no match state carries over from the previous file.
			this.extractor.reset();
			if (this.extractor.matches(file)) {
				skipped = true;
			}
		}
		if (skipped) {
			File tmpDir = c.baseDir;
			File extractFile = extractor.extract(file);
			if (extractFile != null) {
				files.append(extractFile);
			}
		}
		if (isForced()) {
			ArchiveState state = new ArchiveState();
			populateState(this, file, state);
			c.processFile(this, FileUtils.getNormalizedPath(file), file,
					handler, state, isForUpdate, isPreDetected);
		} else {
			FileUtils.getNormalizedPath(file);
			// Checked before visiting, so a terminated run throws instead of touching this file.
			if (c.isTerminated()) {
				throw new ExTerminated();
			}
			c.visitFile(file);
			try {
				if (hasDestination()) {
					c.queueMoves(pathPairs(c.baseDir, ReadBuffer.singletonList(file)));
				}
				// A null error reports success; a queueing failure is reported rather than thrown.
				c.endVisit(null);
			} catch (Throwable t) {
				c.endVisit(t);
			}
			c.progressListener.increment(0, 1, 0);
		}
		return true;
	}

	/**
	 * Without metadata, the state keeps its defaults. Any failure is wrapped together with the
	 * file.
	 */
	public static void populateState(ArchiveTask task, File file,
			ArchiveState state) throws ConstructMetadataException {

		if (task.metadata == null) {
			return;
		}
		try {
			task.metadata.populate(file, state);
		} catch (Throwable t) {
			throw new ConstructMetadataException(file, t);
		}
	}

}
