/*
 * Implements a map-style function. The first argument is evaluated to a collection or a single
 * item, and the second is kept as an unevaluated expression that runs once per item. Each item is
 * placed in a pushed context frame so the callback can read it, and the results are gathered in
 * order.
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

public final class TransformFunction extends NamedFunction {
  public static final FunctionDeclaration FACTORY = new TransformFunctionFactory();


  public TransformFunction(final List arguments) throws
    InvalidNumberOfArguments
  {
    super(FACTORY, arguments);

    checkArgumentCount(2, 2);
  }


  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
    // arg1 collection
    final Object operand = evaluateArgument(0);

    // arg2 callback
    final Expression callback = getArgument(1);


    // collection vs. single item
    Collection items;

    if (operand instanceof Collection) {
      items = (Collection)operand;
    }
    else {
      // A non-collection operand, including null, is wrapped as one item, so the callback still
      // runs once.
      items = new ArrayList(1);
      items.add(operand);
    }


    final Iterator i = items.iterator();

    final Collection result = new ArrayList(items.size());

    // sequential context
    final ContextFrame frame = MemberFunction.pushContext();

    try {
      while (i.hasNext()) {
        final Object item = i.next();

        // One frame is reused and overwritten for each item, so the callback sees only the current
        // item.
        frame.value = item;

        final Object r = callback.evaluate();

        result.add(r);
      }
    }
    finally {
      // Popped in finally so the context stack stays balanced when the callback throws.
      MemberFunction.popContext();
    }


    // Null is returned when Utils.isEmpty reports the result empty. A single result is returned
    // unwrapped, even if it is null, and two or more stay a list.
    if (Utils.isEmpty(result)) return null;
    if (result.size() == 1) return result.iterator().next();

    return result;
  }
}
