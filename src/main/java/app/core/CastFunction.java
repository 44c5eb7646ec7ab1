/*
 * Converts a value to a named data type by passing its text form and the type name to
 * DataTypeFactory.parseValue. The class also holds toBoolean, the static truth rule that
 * BooleanFunction reuses. That rule maps every input to true or false and throws nothing itself.
 */
package app.core;

import arc.dtype.DataTypeFactory;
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

public final class CastFunction extends NamedFunction {

    //region Public Fields
    public static final FunctionDeclaration factory;
    //endregion

    static {
        factory = new CastFunctionFactory();
    }

    //region Public Methods
    public static boolean toBoolean(Object source) {
        String text;
        Number number;
        // The rules apply in order. Null is false. A Number is false only when its double value
        // equals 0.0, so -0.0 is false but NaN is true. A Boolean keeps its value. A String is
        // trimmed and matched, ignoring case, against true, false, yes and no, and any other text
        // is true. Every other object is true.
        if (source == null) {
            return false;
        }
        if (source instanceof Number) {
            number = (Number) source;
            if (number.doubleValue() == 0.0) {
                return false;
            } else {
                return true;
            }
        } else if (source instanceof Boolean) {
            return (Boolean) source;
        } else if (source instanceof String) {
            text = source.toString().trim();
            if (text.equalsIgnoreCase("true")) {
                return true;
            }
            if (text.equalsIgnoreCase("false")) {
                return false;
            }
            if (text.equalsIgnoreCase("yes")) {
                return true;
            }
            if (text.equalsIgnoreCase("no")) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object value;
        String typeName;
        Object result;
        value = evaluateArgument(0);
        // Both arguments are reduced to text with toString. The type name can therefore come from
        // any expression, and a number such as 42 is parsed from the text "42".
        typeName = evaluateArgument(1).toString();
        result = DataTypeFactory.parseValue(value.toString(), typeName);
        return result;
    }
    //endregion

    //region Constructors
    public CastFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(CastFunction.factory, args);
        checkArgumentCount(2, 2);
    }
    //endregion
}
