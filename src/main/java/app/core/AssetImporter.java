package app.core;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The import command's work: compiles the compiler's base file or folder with its profile and
 * imports what the constructs consume into the server, under a named server task; the result is the
 * XmlNameStats of the assets created and updated. In test mode nothing is sent: the files that
 * would be imported are counted as created.
 */
public final class AssetImporter implements PingOperation, CompileListener {

	public boolean testMode;
	public boolean verbose;
	public PrintStream logStream;
	public long skippedCount;
	public long ignoredCount;

	private final FileSystemCompiler compiler;
	private final ImportOptions options;

	public AssetImporter(FileSystemCompiler compiler, ImportOptions options) {
		this.compiler = compiler;
		this.options = options;
	}

	@Override
	public synchronized void onDone() {
		ignoredCount++;
	}

	@Override
	public synchronized void onSkipped() {
		skippedCount++;
	}

	@Override
	public Object execute(ServerSession2 session) throws ConstructMetadata.ConstructMetadataException,
			FileSystemCompiler.ExTerminated, CsumMismatchException, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode,
			ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
		XmlNameStats stats = new XmlNameStats();
		if (options.namespace == null) {
			options.namespace = "/";
		}
		// The name given replaces the last part of the asset's path (see AssetSetCall).
		if (options.hasNameOverride()) {
			options.nameOverride = PathUtil.join(options.namespace, options.nameOverride, "/");
		}
		ConfigStore counter = new ConfigStore();
		if (testMode) {
			options.taskType = null;
		} else {
			resolveParent(session);
		}
		ImportTask task = new ImportTask(session, options, compiler::queueMoves, stats);
		EntryHandler handler = testMode ? counter : task;
		EntryHandler consumer = !verbose ? handler : (construct, path, state, source) -> {
			logStream.println("consuming [" + construct.getName() + "]: " + path);
			return handler.handle(construct, path, state, source);
		};
		File file = compiler.baseDir;
		compiler.progressListener = task;
		// One visit around the whole compile, so the server task is begun and ended once.
		compiler.visitFile(file);
		try {
			compiler.compile(new FileListCursor(new File[] {file}), consumer, options.abortOnLocalError, options.abortOnError);
			compiler.shutdownWorkerPool();
			compiler.moveQueuedFiles(Long.MAX_VALUE);
			compiler.endVisit(null);
		} catch (Throwable t) {
			compiler.endVisit(t);
		}
		for (long i = 0; i < counter.getCount(); i++) {
			stats.recordOpen();
		}
		return stats;
	}

	/**
	 * Points the import at its parent collection asset, given by id, path, or name (created when
	 * asked for and missing); the assets are then made in that collection.
	 */
	private void resolveParent(ServerSession2 session) throws ExSyntaxError, XPath.ExInvalid, IOException {
		String path = options.parentPath;
		if (options.parentId != -1) {
			StringXmlWriter w = new StringXmlWriter();
			w.add("id", null, String.valueOf(options.parentId));
			path = session.callService("asset.get", w.toXmlString()).selectValue("asset/path");
			options.id = options.parentId;
		} else if (path == null && options.parentName != null) {
			String namespace = options.parentNamespace != null ? options.parentNamespace : options.namespace;
			path = PathUtil.join(namespace, options.parentName, "/");
			if (options.createParent && !AssetLookup.exists(session, path)) {
				StringXmlWriter w = new StringXmlWriter();
				w.add("name", null, options.parentName);
				w.add("namespace", new String[] {"create", "true"}, namespace);
				w.add("collection", new String[] {"unique-name-index", "true"}, "true");
				session.callService("asset.create", w.toXmlString());
			}
		}
		if (path != null) {
			if (!AssetLookup.exists(session, path)) {
				throw new IOException("Parent collection asset not found: " + path);
			}
			options.assetNamespace = path;
		}
	}
}
