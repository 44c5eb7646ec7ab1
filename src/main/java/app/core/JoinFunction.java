/*
 * Implements join, turning a collection argument into one string through
 * StringJoiner.joinIterator. An optional second argument supplies the delimiter and an optional
 * third a bracketed flag. JoinFactory creates instances under the name join.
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

/**
 * The Function class that represents the JOIN function.
 */
public final class JoinFunction extends NamedFunction
{

    /** Join Function Factory instance */
    public static final FunctionDeclaration FACTORY = new JoinFactory();

    /**
     * Constructs an instance of a Join Function
     * @throws InvalidNumberOfArguments
     */
    public JoinFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        // Takes the collection, then optionally a delimiter and a bracketed flag; fewer than one
        // or more than three arguments throw.
        checkArgumentCount(1,  3);
    }

    /**
     * Returns a delimited string representation for a collection.
     *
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
        final String delimiter;
        final boolean bracketed;

        final Object obj = evaluateArgument(0);
        // Null and any non-collection value return null, and the remaining arguments are then
        // never evaluated.
        if (!(obj instanceof Collection<?>))
        {
            return null;
        }

        if (getArgumentCount() > 1)
        {
            // The delimiter is the second argument's string form, so a number 5 becomes "5".
            delimiter = evaluateArgument(1).toString();
        }
        else
        {
            // Without a second argument the delimiter is left null for joinIterator to handle.
            delimiter = null;
        }

        if (getArgumentCount() > 2)
        {
            // CastFunction.toBoolean decides how the third argument's value maps to a flag.
            bracketed = CastFunction.toBoolean(evaluateArgument(2));
        }
        else
        {
            // Brackets default to on when no third argument is given.
            bracketed = true;
        }

        // Elements are passed in the collection's own iteration order.
        return StringJoiner.joinIterator(((Collection<?>) obj).iterator(), delimiter, bracketed);
    }

}
