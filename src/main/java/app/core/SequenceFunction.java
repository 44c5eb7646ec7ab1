/*
 * Evaluates a list of expressions in order for their side effects and returns the value of the
 * last one. Unlike the named functions, it has no factory and no arity check; callers fill the
 * public items list directly after construction.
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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
Evaluate an embedded sequence of expressions.
For i = 0 to N-1, evaluate arg[i]. Return result of arg[N]
*/

public final class SequenceFunction implements Expression
{

  /**
   * Holds the expressions in evaluation order. Every entry must be an Expression, or the cast in
   * evaluate throws ClassCastException.
   */
  public List items;

  public SequenceFunction()
  {
    this.items = new ArrayList();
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
    // An empty list yields null without evaluating anything.
    if (ReadBuffer.isNullOrEmpty(this.items))
      return null;
    // Results of all but the last item are discarded: with three items, items 0 and 1 run only for
    // their effects and item 2's value is returned.
    for (int i = 0; i < this.items.size()-1; i++)
      ((Expression) this.items.get(i)).evaluate();
    return ((Expression) this.items.get(items.size()-1)).evaluate();
  }
}
