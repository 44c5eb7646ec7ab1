package app.core;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;

public interface UsageProvider {
	/**
	 * Writes a command's usage text to the given stream.
	 */
	void printUsage(final PrintStream p0) throws ExSyntaxError, XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax;
}
