/*
 * A single unit of work run against a ServerSession2. Implementations return a result object and
 * may raise any of the listed checked exceptions, which runners pass on unchanged.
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

public interface PingOperation {
    Object execute(ServerSession2 connection) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, CsumMismatchException, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException;
}
