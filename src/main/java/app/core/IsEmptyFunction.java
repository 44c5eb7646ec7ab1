/*
 * Implements isempty, reporting true when its single argument, after
 * ContainsAllFunction.swapContext, is null or a collection that Utils.isEmpty accepts, and false
 * otherwise. IsEmptyFactory creates instances.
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
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class IsEmptyFunction extends NamedFunction
{

    /** IsEmpty Function Factory instance */
    public static final FunctionDeclaration FACTORY = new IsEmptyFactory();

    public IsEmptyFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        // Exactly one argument is allowed; any other count throws InvalidNumberOfArguments.
        checkArgumentCount(1,  1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
            XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
            XPath.ExInvalid, MalformedURLException, ParserConfigurationException,
            SAXException
    {
        final Object arg = ContainsAllFunction.swapContext(evaluateArgument(0));

        // The null test runs on the swapped value, not on the raw argument.
        if (arg == null)
        {
            return Boolean.TRUE;
        }

        if (arg instanceof Collection<?>)
        {
            if (Utils.isEmpty((Collection<?>) arg))
            {
                return Boolean.TRUE;
            }
        }

        // Any non-collection value, even an empty string, falls through to false, as does any
        // collection that Utils.isEmpty rejects.
        return Boolean.FALSE;
    }

}
