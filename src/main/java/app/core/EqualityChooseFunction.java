/*
 * Picks a result by matching a value against candidates for equalitychoose(). The first argument
 * is compared with each match argument through EqualsFunction.valuesEqual, and the result after
 * the first equal match is returned. With no match, the trailing default comes back, or null when
 * there is none.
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

/**
 * Implements the equalitychoose() function
 */
public final class EqualityChooseFunction extends NamedFunction
{
    public static final FunctionDeclaration factory = new EqualityChooseFactory();

    //---------------------------------------------------------------------------------------------
    // constructor and destructors
    //---------------------------------------------------------------------------------------------

    public EqualityChooseFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // At least three arguments: the value plus one match/result pair.
        checkArgumentCount(3,Integer.MAX_VALUE);
    }

    //---------------------------------------------------------------------------------------------
    // method implementations
    //---------------------------------------------------------------------------------------------

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
               FunctionErrorException, MissingElementContextException,
               NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
               arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException,
               ParserConfigurationException, SAXException
    {
    // the arguments after the first come in (match, result) pairs; an even count ends with a default
    int length = getArgumentCount();
    // Integer division leaves out the default: five arguments give two pairs, and four give one
    // pair plus a default.
    int pairs = (length - 1) / 2;
    final Object value = evaluateArgument(0);
    // The default is evaluated up front, even when a pair later matches.
    final Object otherwise = (length % 2 == 1) ? null : evaluateArgument(length - 1);

    // Visits match positions 1, 3, up to 2*pairs-1, so with five arguments it compares against
    // arguments 1 and 3 and may return 2 or 4. Only the result of the first match is evaluated.
    for (int i = 1; i < (pairs << 1); i += 2)
        {
        if (EqualsFunction.valuesEqual(value, evaluateArgument(i)))
            return evaluateArgument(i + 1);
        }

    return otherwise;
    }
}
