/*
 * Callback that a worker thread invokes once per submitted task; any throwable it raises is
 * reported to the pool as that task's failure.
 */
package app.core;

import arc.exception.TransientFailure;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public interface TaskProcessor {

    void process(Object task) throws TransientFailure, CsumMismatchException, XmlDoc.ExInvalidPathSyntax,
            XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException;
}
