/*
 * Converts millisecond counts into formatted elapsed-time text through ElapsedTime. evaluate
 * passes a non-null argument to toDuration, which formats a single number or recurses through a
 * collection to build a parallel list.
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

/**
Takes an elapsed time in milliseconds and converts that to a readable string.
*/
public final class DurationFunction
  extends NamedFunction
{
  public final static FunctionDeclaration FACTORY = new DurationFunctionFactory();

  public DurationFunction(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    super(FACTORY, arguments);
    checkArgumentCount(1,1);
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
    Object a = evaluateArgument(0);
    // A null argument short-circuits to null before toDuration is reached.
    return (a == null) ? null : toDuration(a);
  }

  private static Object toDuration(Object object)
  {
    // Values that are neither numbers nor collections, such as strings of digits, map to null,
    // including members inside a collection.
    if (object instanceof Number)
    {
      Number n = (Number) object;
      // longValue drops any fraction, so 1500.9 becomes 1500 milliseconds before formatting.
      return ElapsedTime.fromMillis(n.longValue()).format(true);
    }
    else if (object instanceof Collection)
    {
      Collection c  = (Collection) object;
      List       r  = new ArrayList(c.size());
      for (Object element: c)
        r.add(toDuration(element));
      return r;
    }
    else
      return null;
  }

}
