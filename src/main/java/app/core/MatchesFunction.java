/*
 * Implements the matches function: the first argument's string form is tested against the second,
 * used as a Java regular expression over the whole text, giving a Boolean. Arguments are evaluated
 * left to right.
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

/** Function matches(xs:string?,xs:string) as xs:boolean. */
public final class MatchesFunction extends NamedFunction{
    public MatchesFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(2, 2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        Object arg1;
        // A null first argument yields false at once, so the second argument is never evaluated.
        if( (arg1=evaluateArgument(0)) == null)
            return false;

        Object arg2;
        if( (arg2=evaluateArgument(1)) == null)
            return false;

        // String.matches must cover the whole text, so "abc" with pattern "b" gives false and with
        // ".*b.*" gives true. A malformed pattern throws PatternSyntaxException.
        return arg1.toString().matches(arg2.toString());
    }//evaluate

    public static final FunctionDeclaration factory=new MatchesFunctionFactory();
}//MatchesFunction
