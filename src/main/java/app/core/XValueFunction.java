/*
 * Implements the xvalue expression function. TimedWaiter.resolveSelection supplies an element and
 * a selector, and the result is what selectValue returns for them. The shared FACTORY links each
 * instance to its declaration through the superclass, while XValueFunctionFactory creates the
 * instances.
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
 * The xvalue function <b>resolves</b> the value of the node that
 * matches a specified path expression.
 */
public final class XValueFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new XValueFunctionFactory();
    
    public XValueFunction(List parameters) throws InvalidNumberOfArguments {
        super(FACTORY, parameters);
        // Checks the count of parameters against the bounds 1 and 2 at construction, so a bad call
        // fails when the expression is built.
        checkArgumentCount(1, 2);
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
        
        ElementSelection elementContext = TimedWaiter.resolveSelection(this);
        // A null selection returns null immediately, so selectValue is only reached when there is
        // an element to query.
        if (elementContext == null) return null;
        
        // XValue returns the value of the matching element (if any)
        return elementContext.element.selectValue(elementContext.selector);
        
    }
    
}
