/*
 * Expression node that returns either a constant held in the object or the value of its single
 * argument. The list constructor is the parsed form, identity(x), and evaluates x. The Object
 * constructor wraps a fixed value with no arguments. simplify keeps such a non-null constant as it
 * is instead of delegating to NamedFunction.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class IdentityFunction
extends NamedFunction {
    /**
     * The factory is private here, so code outside cannot reach it as IdentityFunction.FACTORY, as
     * it can for the other functions in this package.
     */
    private static FunctionDeclaration FACTORY = new IdentityFunctionFactory();
    private Object value;

    public IdentityFunction(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        this.checkArgumentCount(1, 1);
    }

    public IdentityFunction(Object value) {
        super(FACTORY, null);
        this.value = value;
    }

    @Override
    public Expression simplify()
    throws InvalidNumberOfArguments {
        if (this.value != null) {
            return this;
        }
        return super.simplify();
    }

    @Override
    public Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        // A stored non-null value wins; otherwise the first argument is evaluated, and with no
        // arguments the null value itself is returned.
        if (this.value == null && this.getArgumentCount() > 0) {
            return this.evaluateArgument(0);
        }
        return this.value;
    }

    @Override
    public String toString() {
        // Constant nodes print as their value, or as "null", instead of the name-and-arguments
        // form.
        if (this.getArgumentCount() == 0) {
            if (this.value == null) {
                return "null";
            }
            return this.value.toString();
        }
        return super.toString();
    }
}
