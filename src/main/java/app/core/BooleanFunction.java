/*
 * Converts one argument to a boolean using the shared rules in CastFunction.toBoolean, so this
 * function agrees with every other caller of that method. Its simplify step keeps the node as it
 * is instead of replacing it.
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

public final class BooleanFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new BooleanFunctionFactory();
    }

    //region Public Methods
    @Override
    public final Expression simplify() {
        getArgument(0);
        // Returning this node itself means the conversion is never folded away ahead of evaluate.
        return this;
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object argument;
        argument = evaluateArgument(0);
        // For example, null and 0 give false, " No " gives false after trimming, and "maybe" or
        // any non-String object gives true.
        return CastFunction.toBoolean(argument);
    }
    //endregion

    //region Constructors
    public BooleanFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(BooleanFunction.factory, args);
        checkArgumentCount(1, 1);
    }
    //endregion
}
