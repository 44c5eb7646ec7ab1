package app.core;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.IOException;

public final class ArchiveCloser implements TaskProcessor {

	public ArchiveCloser(FileSystemCompiler c) {
	}

	/**
	 * Every object passed in must be a CompileJob, or a ClassCastException is thrown. Failures
	 * from run propagate unchanged.
	 */
	@Override
	public final void process(Object object) throws TransientFailure,
			CsumMismatchException, ExInvalidPathSyntax, ExNoRootNode,
			ExSyntaxError, ExInvalid, IOException {

		((CompileJob) object).run();

	}

}
