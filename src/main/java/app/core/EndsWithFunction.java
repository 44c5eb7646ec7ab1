/*
 * Tests whether the string form of one argument ends with the string form of another, with the
 * arity fixed at two by the constructor. evaluate checks each argument for null before comparing.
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
Determines if a string ends with a given suffix.
<p>{@code ends-with(value,suffix)}</p>
<p>If the value or the suffix is null, false is returned.</p>
*/
public final class EndsWithFunction
  extends NamedFunction
{
  public final static FunctionDeclaration FACTORY = new EndsWithFunctionFactory();

  public EndsWithFunction(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    super(FACTORY,arguments);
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
    if (value == null)
      return Boolean.FALSE;
    else
    {
      // The suffix is evaluated only once the value is known to be non-null, so a null value skips
      // the second argument entirely.
      Object suffix = evaluateArgument(1);
      // Both sides are compared through toString, so the number 12345 with suffix 45 yields true,
      // and an empty suffix matches any non-null value. The boolean result is boxed to Boolean.
      if (suffix == null)
        return Boolean.FALSE;
      else
        return value.toString().endsWith(suffix.toString());
    }
  }

}
