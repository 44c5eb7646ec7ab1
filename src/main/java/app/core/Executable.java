package app.core;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.ServerClient;
import arc.mf.client.util.CsumMismatchException;
import arc.shell.Shell;
import arc.utils.CommandLineArguments;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;

public interface Executable {
	/**
	 * Runs one command with p0 as the shell, p1 the command as typed, p2 its arguments and p3 the
	 * output. Implementations shown return null when they have no result.
	 */
	String execute(final Shell p0, final String p1, final String[] p2, final PrintStream p3) throws ConstructMetadata.ConstructMetadataException, ServerClient.ExServer, IOException, ExSyntaxError, InterruptedException, CertificateEncodingException, NoSuchAlgorithmException, XPath.ExInvalid, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, CertificateParsingException, CommandLineArguments.ExSyntax, CsumMismatchException, XmlDocMaker.ExNoRootNode;
}
