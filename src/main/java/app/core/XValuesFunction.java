/*
 * Implements the xvalues expression function. It resolves an ElementSelection through
 * TimedWaiter.resolveSelection, then returns what selectNodeSet gives for its element and
 * selector, with false as the second argument. The shared FACTORY ties each instance to its
 * declaration, and XValuesFunctionFactory creates the instances.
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
 * The xvalues function identifies the elements that match a path
 * and returns their values as a collection.
 */
public final class XValuesFunction extends NamedFunction {
    
    public static final FunctionDeclaration FACTORY = new XValuesFunctionFactory();
    
    public XValuesFunction(List parameters) throws InvalidNumberOfArguments {
        super(FACTORY, parameters);
        // Checks the count of parameters against the bounds 1 and 2 when the expression is built.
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
        // Returns null, not an empty collection, when no selection is resolved, so callers must
        // handle null separately.
        if (elementContext == null) return null;
        
        // XValues returns a collection
        return elementContext.element.selectNodeSet(elementContext.selector, false);

    }

}
