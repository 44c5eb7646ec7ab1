/*
 * Decodes one Base64 argument into a String for the expression evaluator, leaving the decoding to
 * Base64.decodeToString. It mirrors the byte-array variant and differs only in the type of the
 * result.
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

public final class Base64DecodeStringFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new Base64DecodeStringFunctionFactory();
    }

    //region Public Methods
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object argument;
        argument = evaluateArgument(0);
        // Null passes through as null. Any other value is first reduced to text with toString, so
        // a non-String argument is decoded from its string form.
        if (argument == null) {
            return null;
        } else {
            return Base64.decodeToString(argument.toString());
        }
    }
    //endregion

    //region Constructors
    public Base64DecodeStringFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(Base64DecodeStringFunction.factory, args);
        checkArgumentCount(1, 1);
    }
    //endregion
}
