/*
 * Computes day counts from a date-like argument up to the policy time. evaluate reads the single
 * argument and converts it, or each member of a collection, with Utils.toDate. It then hands the
 * epoch milliseconds and the policy time to Utils.daysBetween, returning one count or a list of
 * counts in the collection's iteration order.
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
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
Returns the number of days between the current time and a value.

<p>If the value is of type Collection, then the function is distributed over
that collection.
*/
public final class DaysSinceFunction
  extends NamedFunction
{
  public final static FunctionDeclaration FACTORY = new DaysSinceFunctionFactory();

  public DaysSinceFunction(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    super(FACTORY, arguments);
    checkArgumentCount(1, 1);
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
    Object  a = evaluateArgument(0);
    // The reference time is read once before the loop, so every member of a collection is measured
    // against the same instant.
    long    t = TimeUtil.policyTime();

    if (a instanceof Collection)
    {
      Collection c  = (Collection) a;
      List       r = new ArrayList(c.size());
      for (Object element: c)
      {
        Date d = Utils.toDate(element);
        // The converted date goes first and the policy time second; days.until passes the same two
        // values in the opposite order.
        r.add(Utils.daysBetween(d.getTime(), t));
      }
      return r;
    }
    else
    {
      // Any value that is not a collection, null included, is passed straight to Utils.toDate.
      Date d = Utils.toDate(a);
      
      return Utils.daysBetween(d.getTime(), t);
    }
  }
}
