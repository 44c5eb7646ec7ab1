package app.core;

import arc.file.matching.FileSystemCompiler;
import arc.file.matching.parser.ExSyntaxError;
import arc.file.matching.parser.ProfileCompiler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A profile: its constructs (entries), tried in order against each file, and the profiles nested in
 * it (children), which a construct can switch to.
 */
public final class ConstructGroup {

	public String name;
	public String label;
	public List children;
	public List entries;

	public ConstructGroup(String name, String label, List children, List entries) {
		this.name = name;
		this.label = label;
		this.children = children;
		this.entries = entries;
	}

	/**
	 * The profile of an import without one: a single construct, named after the group, that
	 * consumes every file and folder, or sends it as one archive.
	 */
	public ConstructGroup(String name, String label, DefaultImportOptions options) {
		this(name, label, null, new ArrayList(1));
		ArchiveTask all = new ConstructChoice(name, Arrays.asList(new ConstructAny(null), new ConstructEnd(null)));
		all.forced = Boolean.TRUE;
		all.caseSensitive = options.contentAnalysisEnabled;
		all.enabled = options.importEmptyFolders;
		all.emitDirEntries = options.importEmptyFolders;
		if (options.compressionLevel >= 0) {
			all.depth = options.compressionLevel;
			all.format = options.archiveFormat;
		}
		entries.add(all);
	}

	public static ConstructGroup fromFile(File file) throws IOException, ExSyntaxError {
		Reader r = new FileReader(file);
		try {
			return ProfileCompiler.parse(r);
		} finally {
			r.close();
		}
	}

	public ConstructGroup findGroup(String name) {
		if (children != null) {
			for (Object child : children) {
				if (((ConstructGroup) child).name.equals(name)) {
					return (ConstructGroup) child;
				}
			}
		}
		return null;
	}

	public ArchiveTask findEntry(String name) {
		for (Object entry : entries) {
			if (name.equals(((ArchiveTask) entry).name)) {
				return (ArchiveTask) entry;
			}
		}
		return null;
	}

	/**
	 * The first construct that matches what the cursor is at, or null.
	 */
	public ArchiveTask findNext(FileSystemCompiler c, FileCursor cursor) throws IOException {
		for (Object entry : entries) {
			if (((ArchiveTask) entry).visit(c, cursor)) {
				return (ArchiveTask) entry;
			}
		}
		return null;
	}
}
