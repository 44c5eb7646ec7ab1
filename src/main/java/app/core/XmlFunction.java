/*
 * Implements the xml expression function. It evaluates its single argument and hands the result to
 * TimedWaiter.toElement, returning whatever that conversion produces. The shared FACTORY ties each
 * instance to its declaration, and XmlFunctionFactory creates the instances.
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
 * Converts its argument (such as text) to an XML object.
 */
public final class XmlFunction extends NamedFunction {
    
    public static final FunctionDeclaration FACTORY = new XmlFunctionFactory();
    
    public XmlFunction(List parameters) throws InvalidNumberOfArguments {
        super(FACTORY, parameters);
        // Both bounds are 1, so construction checks that exactly one parameter is present.
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
                                          XmlDocType.ExInvalid,
                                          ExSyntaxError,
                                          FunctionErrorException,
                                          MissingElementContextException,
                                          InvalidNumberOfArguments,
                                          XmlDoc.ExInvalidPathSyntax,
                                          XmlDoc.ExParseError,
                                          arc.xml.xpath.ExSyntaxError,
                                          XPath.ExInvalid,
                                          MalformedURLException,
                                          ParserConfigurationException,
                                          SAXException {
        // The argument is evaluated first and then converted. Exceptions from either step
        // propagate to the caller unchanged, and the converted value is returned as is.
        return TimedWaiter.toElement(evaluateArgument(0));
    }
    
}
