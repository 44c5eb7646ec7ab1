/*
 * Implements a two-argument any function that tells whether a predicate holds for at least one
 * element of a collection. The first argument is evaluated to get the collection. The second is
 * kept as an unevaluated expression and is re-run once per element, with that element stored in a
 * context frame pushed through MemberFunction so the predicate can refer to it.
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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class AnyFunction extends NamedFunction {
    public static final FunctionDeclaration factory = new AnyFunctionFactory();

    public AnyFunction(List list) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, list);
        checkArgumentCount(2, 2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        Object evaluateArgument = evaluateArgument(0);
        // The predicate is fetched, not evaluated, because its value depends on each element in
        // turn.
        Expression expression = getArgument(1);

        if (evaluateArgument instanceof Collection) {
            Collection collection, list;
            if ((collection = (list = (Collection) evaluateArgument)).isEmpty()) {
                return Boolean.FALSE;
            }
            // One frame is pushed and its value is overwritten for each element. The finally block
            // pops it on every exit, including the early TRUE return and exceptions from the
            // predicate, which keeps the context stack balanced.
            ContextFrame pushContext = MemberFunction.pushContext();
            try {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    ContextFrame frame = pushContext;
                    frame.value = next;
                    // The loop stops at the first element whose predicate converts to true. For
                    // [1, 5, 9] with a predicate true above 4, it returns TRUE at 5 and never
                    // tests 9.
                    if (!CastFunction.toBoolean(expression.evaluate())) {
                        continue;
                    }
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            } finally {
                MemberFunction.popContext();
            }
        }
        // A null or non-collection first argument yields FALSE rather than an error.
        return Boolean.FALSE;
    }
}
