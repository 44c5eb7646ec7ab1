/*
 * Runs a PingOperation and returns its result. The runner, not the caller, decides which
 * ServerSession2 the operation receives, as PingOperationDispatcher does with a fixed one.
 */
package app.core;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public interface PingOperationRunner {
    Object run(PingOperation operation) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, CsumMismatchException, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException;
}
