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
 * The Function class that represents the LENGTH function.
 */
public final class LengthFunction extends NamedFunction
{

    /** Length Function Factory instance */
    public static final FunctionDeclaration FACTORY = new LengthFactory();

    /**
     * Constructs an instance of a Length Function
     * @throws InvalidNumberOfArguments
     */
    public LengthFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        checkArgumentCount(1,  1);
    }

    /**
     * Returns 0 if the argument is null, or else the number of characters
     * in the string representation of the argument.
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
        // The argument may be of any type; only its string form is measured.
        final Object obj = evaluateArgument(0);
        if (obj == null)
        {
            // Null has length 0, so it cannot be told apart from a value whose string form is
            // empty.
            return Integer.valueOf(0);
        }
        else
        {
            // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as
            // 2; a collection is measured by its string form.
            return Integer.valueOf(obj.toString().length());
        }
    }

}
