/*
 * Encodes one argument as Base64 text, choosing the input form by the argument's runtime type. A
 * byte array is encoded as it is, and anything else is encoded through its string form. A null
 * argument passes through as null.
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

public final class Base64EncodeFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new Base64EncodeFunctionFactory();
    }

    //region Public Methods
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object argument;
        argument = evaluateArgument(0);
        if (argument == null) {
            return null;
        }
        // The byte[] check must come before the toString fallback, because an array's toString
        // gives a type-and-hash label rather than its contents.
        if (argument instanceof byte[]) {
            return Base64.encode((byte[]) argument);
        } else {
            return Base64.encode(argument.toString());
        }
    }
    //endregion

    //region Constructors
    public Base64EncodeFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(Base64EncodeFunction.factory, args);
        checkArgumentCount(1, 1);
    }
    //endregion
}
