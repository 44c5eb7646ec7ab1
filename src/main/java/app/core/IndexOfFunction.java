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
 * The Function class that represents the INDEXOF function.
 */
public final class IndexOfFunction extends NamedFunction
{

    /** IndexOf Function Factory instance */
    public static final FunctionDeclaration FACTORY = new IndexOfFactory();

    /**
     * Constructs an instance of an IndexOf Function
     * @throws InvalidNumberOfArguments
     */
    public IndexOfFunction(final List<Expression> args) throws InvalidNumberOfArguments
    {
        super(FACTORY, args);
        checkArgumentCount(2,  2);
    }

    /**
     * Returns the position of the second argument within the first argument, or -1 if either is null.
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
        // When the first argument is null, the second is never evaluated.
        final Object str = evaluateArgument(0);
        if (str == null)
        {
            // A null argument gives -1, the same value as "not found", so the two cases cannot be
            // told apart.
            return Integer.valueOf(-1);
        }

        final Object substr = evaluateArgument(1);
        if (substr == null)
        {
            return Integer.valueOf(-1);
        }

        // Both values are compared by their string forms, giving a zero-based char index: "abcabc"
        // and "ca" give 2, no match gives -1.
        return Integer.valueOf(str.toString().indexOf(substr.toString()));
    }

}
