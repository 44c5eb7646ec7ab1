/*
 * Selects every node that matches a resolved selector and keeps those that are Attributes.
 * resolveSelection supplies the element and selector, and selectNodes returns the matches.
 * ServerEndpoint.mapAll then passes each match through an XAttributeMapper.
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

public final class XAttributesFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new XAttributesFunctionFactory();

    public XAttributesFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(1,2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        ElementSelection context = TimedWaiter.resolveSelection(this);
        // With no selection the result is null, not an empty collection.
        if (context == null) return null;
        // The mapper turns any match that is not an Attribute into null.
        return ServerEndpoint.mapAll(context.element.selectNodes(context.selector), new XAttributeMapper(this));
    }

}
