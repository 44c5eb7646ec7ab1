/*
 * Implements error(): evaluating it never returns a value and instead throws a
 * FunctionErrorException whose message is the string form of its single argument.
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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the error() function
 */
public final class ErrorFunction extends NamedFunction
{
    /**
     * Shared declaration that every instance passes to the base class.
     */
    public static final FunctionDeclaration factory = new ErrorFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public ErrorFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Exactly one argument: the message.
        checkArgumentCount(1,1);
    }

    //---------------------------------------------------------------------------------------------
    // method implementations
    //---------------------------------------------------------------------------------------------

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
               FunctionErrorException, MissingElementContextException,
               NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
               arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException,
               ParserConfigurationException, SAXException
    {
        // The message argument is evaluated first, so an exception from evaluating it propagates
        // in place of the FunctionErrorException; a number argument such as 42 gives the message
        // "42".
        throw new FunctionErrorException(evaluateArgument(0).toString());
    }
}
