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

/**
 * "Less-than" function.
 */
public final class LessThanFunction extends BinaryFunction
{

    /** Less-than Function Factory instance */
    public static final FunctionDeclaration FACTORY = new LessThanFactory();

    /**
     * Constructs an instance of a "less-than" Function
     * @param args
     * @throws InvalidNumberOfArguments
     */
    public LessThanFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        checkArgumentCount(2,  2);
    }

    /**
     * Constructs an instance of a "less-than" Function
     */
    public LessThanFunction(final Expression left, final Expression right)
    {
        // This constructor always builds exactly two arguments, so it skips the count check.
        super(FACTORY, ReadBuffer.listOf(left, right));
    }

    /**
     * Always returns null.
     */
    @Override
    protected final Expression combine(final NamedFunction left, final NamedFunction right)
    {
        // For less-than, no combined function is ever produced.
        return null;
    }

    /**
     * Returns true if the left hand argument is less than the right hand value.
     * If exactly one value is null, returns true; if both are null, returns false.
     * @throws InvalidNumberOfArguments
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws MalformedURLException
     * @throws MissingElementContextException
     * @throws ExSyntaxError
     * @throws XPath.ExInvalid
     * @throws XmlDoc.ExInvalidPathSyntax
     */
    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
            XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
            XPath.ExInvalid, MalformedURLException,
            ParserConfigurationException, SAXException
    {
        final Object obj1 = evaluateArgument(0);
        final Object obj2 = evaluateArgument(1);

        // A single null on either side makes the result TRUE, so lt(null, 1) and lt(1, null) are
        // both TRUE; lt(null, null) is FALSE.
        if (obj1 == null)
        {
            if (obj2 == null)
            {
                return Boolean.FALSE;
            }
            else
            {
                return Boolean.TRUE;
            }
        }
        else if (obj2 == null)
        {
            return Boolean.TRUE;
        }

        int cmp;
        // Numeric comparison, object comparison and the fallback are tried in that order; each
        // returns Integer.MIN_VALUE for "cannot compare", and the first other result is used.
        if ((cmp = Utils.compareNumbers(obj1, obj2)) == Integer.MIN_VALUE
                && (cmp = ReadBuffer.compareObjects(obj1, obj2)) == Integer.MIN_VALUE
                && (cmp = ReadBuffer.compareFallback(obj1, obj2)) == Integer.MIN_VALUE)
        {
            // When none of the three can compare the values, the result is FALSE.
            return Boolean.FALSE;
        }

        // Only a strictly negative result means less-than, so equal values give FALSE.
        if (cmp < 0)
        {
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.FALSE;
        }
    }

}
