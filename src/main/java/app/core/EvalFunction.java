/*
 * Compiles a string at evaluation time and evaluates it as an expression. The constructor captures
 * a FunctionResolver from a thread-local holder. When none is set, it falls back to a fresh
 * resolver from FunctionRegistry. Later, evaluate parses the single argument's string form against
 * that captured resolver and runs the parsed expression.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.function.parser.FunctionCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class EvalFunction
extends NamedFunction {
    /**
     * Per-thread resolver, read once in the constructor and never set in this class, so whatever
     * the constructing thread holds decides which functions the parsed source can call.
     */
    private static ThreadLocal<FunctionResolver> contextHolder = new ThreadLocal<FunctionResolver>();
    public static final FunctionDeclaration FACTORY = new EvalFunctionFactory();
    private FunctionResolver context;

    public EvalFunction(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        // Exactly one argument: the source text to compile.
        checkArgumentCount(1, 1);
        context = contextHolder.get();
        if (context == null) {
            context = FunctionRegistry.createResolver();
        }
    }

    @Override
    public Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Expression func;
        String source = evaluateArgument(0).toString();
        // The source is parsed again on every evaluate call, so a changed argument value yields a
        // different expression each time.
        func = FunctionCompiler.parse(source, context);
        return func.evaluate();
    }
}
