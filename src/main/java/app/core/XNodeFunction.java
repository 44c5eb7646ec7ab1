/*
 * Implements the xnode expression function. It evaluates to whatever selectNode returns for the
 * element and selector of the ElementSelection that TimedWaiter.resolveSelection provides. The
 * shared FACTORY, passed to the superclass, ties each instance to the xnode declaration, and
 * XNodeFunctionFactory builds the instances.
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

public final class XNodeFunction extends NamedFunction {
    
    public static final FunctionDeclaration FACTORY = new XNodeFunctionFactory();
    
    public XNodeFunction(List parameters) throws InvalidNumberOfArguments {
        super(FACTORY, parameters);
        // Checks the count of parameters against the bounds 1 and 2 as soon as the expression is
        // built.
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
        // A null selection short-circuits to null before any lookup takes place.
        if (elementContext == null) return null;

        // XNode returns a single matching node (if any)
        return elementContext.element.selectNode(elementContext.selector);
        
    }
    
}
