/*
 * A node of an evaluable expression tree that produces its value on demand.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface Expression
{

   /**
    * Called again on each use rather than cached; AllFunction relies on this to re-run one
    * predicate per element. The checked exceptions cover XML, XPath, parsing and function errors
    * raised anywhere in a subtree.
    */
   public abstract Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
           FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
           XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
           XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException;

}
