/*
 * Contract for a rule that can be switched on and off and reset, and that finds matches for a
 * target folder given a metadata file. It exposes the MetadataReader that handles results.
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
import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface FileMatchRule 
{
	/**
	 * Lets callers skip the rule without removing it.
	 */
	boolean isEnabled();
	
	void reset();
	
	/**
	 * Evaluation errors from functions, XPath and XML parsing propagate to the caller.
	 */
	List find(File targetFolder, File metadataFile) throws ExNotHierarchicalId, ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException;
	
	MetadataReader getReader();
}
