/*
 * Receives each matched item, with the task that matched it, an id, its per-item ArchiveState and
 * its content source, and returns a boolean result defined by implementations.
 */
package app.core;

import arc.exception.TransientFailure;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.IOException;

public interface EntryHandler {

	public boolean handle(ArchiveTask task, String id, ArchiveState state,
			ArchiveSource source) throws TransientFailure,
			CsumMismatchException, ExInvalidPathSyntax, ExNoRootNode,
			ExSyntaxError, ExInvalid, IOException;

}
