/*
 * Binds one ServerSession2 at construction and runs each PingOperation it is given against that
 * session, returning the operation's result and letting its exceptions propagate.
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

public final class PingOperationDispatcher implements PingOperationRunner {
    private final ServerSession2 connection;

    public PingOperationDispatcher(ServerSession2 session) {
        this.connection = session;
    }

    @Override
    public final Object run(PingOperation operation) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, CsumMismatchException, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
        // Every call hands over the same session, so all operations run through one dispatcher
        // share its state.
        return operation.execute(this.connection);
    }
}
