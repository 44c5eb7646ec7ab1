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

/**
 * The Function class that represents the ISNULL function.
 */
public final class IsNullFunction extends NamedFunction
{
    /** Isnull Function Factory instance */
    public static final FunctionDeclaration FACTORY = new IsNullFactory();

    /**
     * Constructs an instance of an Isnull Function
     * @throws InvalidNumberOfArguments
     */
    public IsNullFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        checkArgumentCount(1,  1);
    }

    /**
     * Returns true if the argument is null or an empty collection
     * @throws MissingElementContextException
     * @throws ExSyntaxError
     * @throws InvalidNumberOfArguments
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws MalformedURLException
     * @throws XPath.ExInvalid
     * @throws XmlDoc.ExInvalidPathSyntax
     */
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
            XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
            XPath.ExInvalid, MalformedURLException, ParserConfigurationException,
            SAXException
    {
        // Unlike isempty, the argument is used exactly as evaluated, with no swapContext step.
        final Object obj = evaluateArgument(0);
        if (obj == null)
        {
            return Boolean.TRUE;
        }
        else if (obj instanceof Collection<?>)
        {
            // Cast only to read the size; the elements are never touched.
            @SuppressWarnings("unchecked")
            final Collection<Object> col = (Collection<Object>) obj;
            // An empty collection counts as null, so isnull matches both a missing value and an
            // empty result.
            if (col.size() == 0)
            {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        else
        {
            // Every other value counts as present, including zero, false and strings of any
            // length.
            return Boolean.FALSE;
        }
    }

}
