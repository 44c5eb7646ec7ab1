/*
 * Chooses between two argument expressions as a fallback, with the arity fixed at exactly two by
 * the constructor. evaluate tests the first value and only then decides whether to evaluate the
 * second.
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
The expression: default(a,b) will evaluate to a, except when a evaluates
to null or the empty string, in which case b is evaluated.
*/
public final class DefaultFunction
  extends NamedFunction
{
  public final static FunctionDeclaration FACTORY = new DefaultFunctionFactory();

  public DefaultFunction(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    super(FACTORY, arguments);
    checkArgumentCount(2, 2);
  }

  @Override
  public final Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId,
           XmlDocType.ExInvalid,
           ExSyntaxError,
           FunctionErrorException,
           MissingElementContextException,
           NamedFunction.InvalidNumberOfArguments,
           XmlDoc.ExInvalidPathSyntax,
           XmlDoc.ExParseError,
           arc.xml.xpath.ExSyntaxError,
           XPath.ExInvalid,
           MalformedURLException,
           ParserConfigurationException,
           SAXException
  {
    Object value = evaluateArgument(0);
    // A value counts as missing when it is null or prints as an empty string. An empty list prints
    // as "[]", length 2, so it is returned unchanged.
    if ((value != null) && (value.toString().length() != 0))
      return value;
    else
      return evaluateArgument(1);
  }
}
