package app.core;

import arc.exception.TransientFailure;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

/**
 * One piece of a file system compile (a file or an archive to hand on) that the compiler's worker
 * pool runs through ArchiveCloser.
 */
public interface CompileJob {

    void run() throws TransientFailure, CsumMismatchException, XmlDoc.ExInvalidPathSyntax,
            XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException;
}
