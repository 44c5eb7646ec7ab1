/*
 * Implements a one-argument title-case conversion for the expression language. A null operand
 * gives null, and a Collection gives a new list with each element converted in iteration order.
 * Any other value is converted through its toString.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class TitleCaseFunction extends NamedFunction
{
  public static final FunctionDeclaration FACTORY = new TitleCaseFunctionFactory();

  public TitleCaseFunction(final List arguments) throws
    InvalidNumberOfArguments
  {
    super(FACTORY, arguments);

    checkArgumentCount(1, 1);
  }

  @Override
  public final Object evaluate() throws
    HierarchicalId.ExNotHierarchicalId,
    XmlDocType.ExInvalid,
    ExSyntaxError,
    FunctionErrorException,
    MissingElementContextException,
    InvalidNumberOfArguments,
    XmlDoc.ExInvalidPathSyntax,
    XmlDoc.ExParseError,
    arc.xml.xpath.ExSyntaxError,
    XPath.ExInvalid,
    MalformedURLException,
    ParserConfigurationException,
    SAXException
  {
    final Object operand = evaluateArgument(0);

    if (operand == null) return null;

    // Elements are converted through toString; a null element maps to null.
    if (operand instanceof Collection)
    {
      final Collection c = (Collection)operand;

      // Sized to the input. A new list is returned, so the operand collection is not modified.
      final List result = new ArrayList(c.size());

      for (final Iterator i = c.iterator(); i.hasNext();)
      {
        final Object r = i.next();

        result.add(r == null ? null : toTitleCase(r.toString()));
      }

      return result;
    }

    return toTitleCase(operand.toString());
  }

  /**
   * Uppercases the first character and every character that follows a space, apostrophe, hyphen or
   * slash, and lowercases all others, so "o'NEIL-smith" becomes "O'Neil-Smith". An empty string
   * stays empty.
   */
  private static String toTitleCase(final String value)
  {
    final StringBuilder result = new StringBuilder();

    boolean uppercase = true;

    for (final char c : value.toCharArray())
    {
      final char r = uppercase ? Character.toUpperCase(c) : Character.toLowerCase(c);

      result.append(r);

      // Tests the converted character, which is unchanged for these separators. A run of
      // separators therefore keeps the next letter uppercased.
      uppercase = " '-/".indexOf(r) >= 0;
    }

    return result.toString();
  }
}
