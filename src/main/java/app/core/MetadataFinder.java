/*
 * Contract for producing metadata elements for a file, optionally guided by a second file. The
 * implementations shown return null when they have nothing configured and a possibly empty list
 * otherwise.
 */
package app.core;

import arc.dtype.HierarchicalId.ExNotHierarchicalId;
import arc.dtype.XmlDocType.ExInvalid;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDoc.ExParseError;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface MetadataFinder 
{
	/**
	 * Parse, function and I/O failures propagate to the caller.
	 */
	List findMetadata(File file, File metadataFile) throws ExNotHierarchicalId, ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid, IOException, ParserConfigurationException, SAXException;
}
