/*
 * Merges all argument values into one sorted set, flattening collections at any depth. evaluate
 * collects the evaluated arguments, and collectInto recurses through nested collections so that
 * only leaf values reach the set.
 */
package app.core;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
Takes a number of arguments and returns a {@link Set Set} of distinct values.
*/
public final class DistinctFunction
  extends NamedFunction
{
  public final static FunctionDeclaration FACTORY = new DistinctFunctionFactory();

  public DistinctFunction(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    super(FACTORY, arguments);
    // At least one argument is required; the upper bound is Integer.MAX_VALUE.
    checkArgumentCount(1, Integer.MAX_VALUE);
  }

  @Override
  public final Object evaluate()
    throws XmlDoc.ExInvalidPathSyntax,
           arc.xml.xpath.ExSyntaxError,
           XPath.ExInvalid,
           MalformedURLException
  {
    List elements = evaluateArguments();
    if (elements == null)
      return null;
    else
    {
      // A TreeSet keeps values in natural order, so every collected value must be comparable with
      // the others, and values equal by compareTo collapse to one.
      Set distinctResults = new TreeSet();
      for (Object element: elements)
      {
        if (element instanceof Collection)
          collectInto(distinctResults, (Collection) element);
        else if (element != null)
          distinctResults.add(element);
      }
      return distinctResults;
    }
  }

  /**
   * Descends depth-first: [1,[2,[3,1]]] adds 1, 2 and 3, and the second 1 is absorbed by the set.
   */
  private static void collectInto(Set set, Collection collection)
  {
    for (Object element: collection)
    {
      if (element instanceof Collection)
        collectInto(set, (Collection) element);
      else
        set.add(element);
    }
  }
}
