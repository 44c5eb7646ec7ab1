/*
 * Implements the xnodes expression function. It resolves an ElementSelection through
 * TimedWaiter.resolveSelection and returns what selectNodes gives for that selection's element and
 * selector. It differs from xnode only in calling selectNodes instead of selectNode. Each instance
 * passes the shared FACTORY to its superclass, and XNodesFunctionFactory creates the instances.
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
 * The xnodes function is similar to the xnode function, however, rather
 * than returning a single node that matches a path, it returns the
 * matching nodes.
 */
public final class XNodesFunction extends NamedFunction {
    
    public static final FunctionDeclaration FACTORY = new XNodesFunctionFactory();
    
    public XNodesFunction(List parameters) throws InvalidNumberOfArguments {
        super(FACTORY, parameters);
        // Checks the count of parameters against the bounds 1 and 2 when the expression is
        // constructed, not when it is evaluated.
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
        // With no resolved selection the function returns null, so callers must allow for null as
        // well as for whatever selectNodes returns.
        if (elementContext == null) return null;
        
        // XNodes returns all matching nodes
        return elementContext.element.selectNodes(elementContext.selector);
        
    }
    
}
