/*
 * Implements the xexists expression function. Evaluation gets an ElementSelection from
 * TimedWaiter.resolveSelection and returns a Boolean telling whether selectNode, called on its
 * element with its selector, gave a non-null result. Each instance passes the shared FACTORY to
 * its superclass, and that factory creates the instances.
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

public final class XExistsFunction extends NamedFunction {
    
    public static final FunctionDeclaration FACTORY = new XExistsFunctionFactory();
    
    public XExistsFunction(List parameters) throws InvalidNumberOfArguments {
        super(FACTORY, parameters);
        // Checks the count of parameters against the bounds 1 and 2 when the expression is built,
        // so a bad count surfaces before any evaluation.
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
        // When no selection is resolved the result is null rather than false, so callers can see
        // three outcomes: true, false or null.
        if (elementContext == null) return null;
        
        // XExists returns whether a matching node exists, never a nodeset
        return (elementContext.element.selectNode(elementContext.selector) != null);
        
    }
    
}
