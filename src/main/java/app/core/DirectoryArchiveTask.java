/*
 * Matches a folder and hands its children, sorted by name, back to the compiler for matching. When
 * forced, it passes the folder itself to processFile as one item and skips that descent. Both
 * paths take the folder from the cursor with next, so it counts as consumed.
 */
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

public abstract class DirectoryArchiveTask extends ArchiveTask {

	public DirectoryArchiveTask(String name) {
		super(name);
	}

	@Override
	public final boolean visitWith(FileSystemCompiler c, FileCursor files,
			EntryHandler handler, boolean forUpdate, boolean preDetectMime)
			throws ConstructMetadataException, ExTerminated,
			CsumMismatchException, ExInvalidPathSyntax, ExNoRootNode,
			ExSyntaxError, ExInvalid, IOException, InterruptedException {

		File dir = files.next();
		// In the forced path the item is not checked with isDirectory, so a plain file is
		// processed too.
		if (isForced()) {
			ArchiveState state = new ArchiveState();
			populateState(this, dir, state);
			c.processFile(this, FileUtils.getNormalizedPath(dir), dir, handler,
					state, forUpdate, preDetectMime);
			return true;
		}
		// A non-folder is not matched, but the cursor has already moved past it.
		if (!dir.isDirectory()) {
			return false;
		}
		// The match fails when compiling the children returns false, and exceptions from reading
		// the folder pass through.
		if (!c.compile(new FileListCursor(dir), handler, forUpdate,
				preDetectMime)) {
			return false;
		}
		return true;
	}

}
