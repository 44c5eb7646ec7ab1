/*
 * Implements equals(), a two-argument equality test built on BinaryFunction. evaluate evaluates
 * both sides and delegates to valuesEqual, which is public and static, so equalitychoose() shares
 * the same rules. valuesEqual tries a numeric comparison, then an object comparison, then a
 * fallback, and stops at the first one that reports a result.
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

public final class EqualsFunction extends BinaryFunction
{
    public static final FunctionDeclaration factory = new EqualsFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructor
    //---------------------------------------------------------------------------------------------

    public EqualsFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Exactly two arguments when built from a parsed list.
        checkArgumentCount(2, 2);
    }

    /**
     * Builds the function directly from two expressions with no argument-count check, since the
     * array always holds exactly two.
     */
    public EqualsFunction(Expression a, Expression b)
    {
        super(factory, ReadBuffer.listOf(new Expression[] { a, b }));
    }

    //---------------------------------------------------------------------------------------------
    // base class overrides
    //---------------------------------------------------------------------------------------------

    @Override
    protected final Expression combine(NamedFunction a, NamedFunction b)
    {
        // This function is too simple to optimize
        return null;
    }

    //---------------------------------------------------------------------------------------------
    // evaluation
    //---------------------------------------------------------------------------------------------

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
               FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
               XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
               XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException
    {
        return valuesEqual(evaluateArgument(0), evaluateArgument(1));
    }

    /**
     * Performs equality test of two values.
     */
    public static boolean valuesEqual(Object a, Object b)
    {
        // any type of value can be compared for an equality
        int compareResult;

        // Two nulls are equal; a null against any non-null value is not, whatever its type.
        if (a == null)
            {
            return (b == null);
            }
        else if (b == null)
            {
            return false;
            }
        else if ((compareResult = Utils.compareNumbers(a, b)) != Integer.MIN_VALUE)
            {
            // Integer.MIN_VALUE is the sentinel for "not comparable this way". Any other result
            // from Utils.compareNumbers decides equality, so the later comparisons are skipped.
            return compareResult == 0;
            }
        else if ((compareResult = ReadBuffer.compareObjects(a, b)) != Integer.MIN_VALUE)
            {
            // ReadBuffer.compareObjects uses the same sentinel and is consulted only when the
            // numeric comparison gave no answer.
            return compareResult == 0;
            }
        else
            {
            // When neither comparison applies, ReadBuffer.compareFallback decides, with 0 meaning
            // equal.
            return (ReadBuffer.compareFallback(a, b) == 0);
            }
    }
}
