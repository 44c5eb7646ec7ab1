/*
 * Splits text into words with GlobMatcher.splitToList. A null argument gives null, and a
 * Collection gives one flat list of every element's words in iteration order. Any other value is
 * split from its toString.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class WordsFunction extends NamedFunction {

    public static final FunctionDeclaration FACTORY = new WordsFunctionFactory();

    public WordsFunction(List argumentList) throws InvalidNumberOfArguments {
        super(FACTORY, argumentList);
        checkArgumentCount(1,1);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object arg = evaluateArgument(0);
        if (arg == null) {
            return null;
        } else if (arg instanceof Collection) {
            Collection<?> input = (Collection<?>) arg;
            List<String> out = new ArrayList<>(input.size());
            // Words are appended with addAll, so the result is a single flat list rather than a
            // list of lists; the initial capacity is only the element count.
            for (Object s : input) out.addAll(GlobMatcher.splitToList(s.toString()));
            return out;
        }
        // Returns the list built by splitToList directly, with no extra wrapping.
        return GlobMatcher.splitToList(arg.toString());
    }

}
