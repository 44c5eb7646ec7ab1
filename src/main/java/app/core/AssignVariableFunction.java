/*
 * Evaluates an expression and binds its result to a name in the current variable scope. It returns
 * that same result, so an assignment can itself be used as a value inside a larger expression. The
 * name and the value expression are fixed at construction, and each call to evaluate repeats the
 * binding.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.parser.ExNoScope;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class AssignVariableFunction implements Expression {
    private String name;
    private Expression value;

    //region Public Methods
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object result;
        VariableScope scope;
        // With no current scope there is nowhere to store the result, so the exception is raised
        // before the value expression runs and none of that expression's effects take place.
        scope = VariableScope.getCurrent();
        if (scope == null) {
            throw new ExNoScope();
        } else {
            // The value is computed before the put, so a value expression that reads this same
            // name sees its earlier binding.
            result = this.value.evaluate();
            scope.variables.put(this.name, result);
            return result;
        }
    }
    //endregion

    //region Constructors
    public AssignVariableFunction(String name, Expression value) {
        super();
        this.name = name;
        this.value = value;
    }
    //endregion
}
