package app.core;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The profile's "group [unnamed] [pattern REGEX] [ignore case] [name NAME] { TERM ([optional]
 * TERM)* }": matches a run of files next to each other in the walk, one file per term in order;
 * an optional term may be missing. With a pattern, every file's name must match it and give the
 * same key (its first group, or else the whole name). The files are consumed together, under the
 * path of their folder and NAME, else the key, else the first file's path; "unnamed" always takes
 * the first file's path.
 */
public final class ConstructBlock extends ArchiveTask {

	private List terms;
	private boolean named;
	private Pattern pattern;
	private String groupName;

	public ConstructBlock(String name, List terms, boolean named, boolean caseSensitiveMatch, String pattern, String groupName) {
		super(name);
		this.terms = terms;
		this.named = named;
		this.pattern = pattern == null ? null : caseSensitiveMatch ? Pattern.compile(pattern) : Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		this.groupName = groupName;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) throws IOException {
		return collect(c, files, null) != null;
	}

	@Override
	public final boolean visitWith(FileSystemCompiler c, FileCursor files, EntryHandler handler, boolean isForUpdate,
			boolean isPreDetected) throws ConstructMetadataException, ExTerminated, CsumMismatchException,
			ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError, ExInvalid, IOException, InterruptedException {
		String[] key = new String[1];
		List group = collect(c, files, key);
		File first = files.next();
		if (group == null) {
			return true;
		}
		// the group's files are the ones the cursor gives next
		for (int i = 1; i < group.size(); i++) {
			files.next();
		}
		String path = FileUtils.getNormalizedPath(first);
		if (named && (groupName != null || key[0] != null)) {
			path = FileUtils.getNormalizedPath(first.getParentFile()) + "/" + (groupName != null ? groupName : key[0]);
		}
		if (isForced()) {
			ArchiveState state = new ArchiveState();
			populateState(this, first, state);
			c.processFiles(this, path, group, handler, state, isForUpdate, isPreDetected);
		} else {
			if (hasDestination()) {
				c.queueMoves(pathPairs(c.baseDir, group));
			}
			c.progressListener.increment(0, group.size(), 0);
		}
		return true;
	}

	/**
	 * The files of the group that starts where the cursor is, or null; key[0] gets their key.
	 */
	private List collect(FileSystemCompiler c, FileCursor files, String[] key) throws IOException {
		FileCursor at;
		try {
			at = (FileCursor) files.clone();
		} catch (CloneNotSupportedException e) {
			throw new IOException(e);
		}
		List group = new ArrayList();
		String groupKey = null;
		for (int i = 0; i < terms.size(); i++) {
			ArchiveTask term = (ArchiveTask) terms.get(i);
			File f = at.peek(0);
			String fileKey = f == null ? null : keyOf(f);
			if (f != null && (pattern == null || fileKey != null) && (groupKey == null || groupKey.equals(fileKey))
					&& term.visit(c, at)) {
				group.add(f);
				groupKey = fileKey;
				at.next();
			} else if (i == 0 || term.joined) {
				return null;
			}
		}
		if (key != null) {
			key[0] = groupKey;
		}
		return group;
	}

	private String keyOf(File f) {
		if (pattern == null) {
			return null;
		}
		Matcher m = pattern.matcher(f.getName());
		return !m.matches() ? null : m.groupCount() > 0 ? m.group(1) : m.group();
	}
}
