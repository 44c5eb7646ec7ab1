package app.core;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.IOException;
import java.util.List;

/**
 * The profile's "switch to profile NAME": what the match (children holds it) matches is compiled
 * with the constructs of the named profile, looked up from the innermost profile out; the files
 * after it are compiled with the profile in force before.
 */
public final class ConstructTarget extends ArchiveTask {

	public List children;
	private String profile;

	public ConstructTarget(String name, List children, String profile) {
		super(name);
		this.children = children;
		this.profile = profile;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) throws IOException {
		return ((ArchiveTask) children.get(0)).visit(c, files);
	}

	@Override
	public final boolean visitWith(FileSystemCompiler c, FileCursor files, EntryHandler handler, boolean isForUpdate,
			boolean isPreDetected) throws ConstructMetadataException, ExTerminated, CsumMismatchException,
			ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError, ExInvalid, IOException, InterruptedException {
		ConstructGroup group = c.findConstruct(profile, c.constructStack.size() - 1);
		if (group == null) {
			throw new IOException("Profile '" + profile + "' is not defined");
		}
		c.pushConstruct(group);
		return c.compile(files, handler, isForUpdate, isPreDetected, true);
	}
}
