/*
 * Computes the remainder of the first argument divided by the second using double arithmetic, so
 * every numeric result is a Double. A null or non-numeric operand gives the Integer 0 instead of
 * an error.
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

public final class ModFunction extends NamedFunction{
    public ModFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(2, 2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        final Object arg1=(Object) evaluateArgument(0);
        final Object arg2=(Object) evaluateArgument(1);
        // Both arguments are evaluated before either is checked, so evaluating the second still
        // happens when the first is null.
        if( arg1 == null )
            return 0;

        if( arg2 == null )
            return 0;

        // Java's % keeps the dividend's sign: -7 mod 3 gives -1.0, 7.5 mod 2 gives 1.5, and a zero
        // divisor gives NaN.
        if( (arg1 instanceof Number) && (arg2 instanceof Number) )
            return ((Number)arg1).doubleValue() % ((Number)arg2).doubleValue();
        return 0;
    }//evaluate

    public static final FunctionDeclaration factory=new ModFunctionFactory();
}//ModFunction
