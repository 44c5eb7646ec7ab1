package app.core;

import arc.file.matching.ConstructMetadata$ConstructMetadataException;
import arc.file.matching.FileSystemCompiler$ExTerminated;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.XmlDocMaker$ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

import java.io.IOException;

/**
 * Runs an operation against a session chosen by the implementation. The result and any checked
 * exception are passed back to the caller.
 */
public interface PingOperationRunner {
    Object run(PingOperation operation) throws ConstructMetadata$ConstructMetadataException, FileSystemCompiler$ExTerminated, CsumMismatchException, XmlDoc$ExInvalidPathSyntax, XmlDocMaker$ExNoRootNode, ExSyntaxError, XPath$ExInvalid, IOException, InterruptedException;
}
