/*
 * Three-argument conditional: the first argument is converted with CastFunction.toBoolean and
 * decides which of the other two arguments is evaluated and returned. Only the chosen branch is
 * evaluated, so the other branch's side effects and errors do not occur.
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

public final class IfFunction
extends NamedFunction {
    public static final FunctionDeclaration FACTORY = new IfFunctionFactory();

    public IfFunction(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        // The three arguments are condition, then-branch and else-branch; any other count is
        // rejected.
        checkArgumentCount(3, 3);
    }

    @Override
    public Expression simplify()
    throws InvalidNumberOfArguments {
        return super.simplify();
    }

    @Override
    public Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        int triple = 0;
        // Index 1 is the then-branch and index 2 the else-branch; for example, if(false, a, b)
        // picks 2 and evaluates only b.
        triple = CastFunction.toBoolean(this.evaluateArgument(0)) ? 1 : 2;
        return this.evaluateArgument(triple);
    }

    @Override
    public String toString() {
        if (this.getArgumentCount() == 0) {
            return this.getName() + "(" + ((Object) null).toString() + "," + ((Object) null).toString() + "," + ((Object) null).toString() + ")";
        }
        return super.toString();
    }
}
