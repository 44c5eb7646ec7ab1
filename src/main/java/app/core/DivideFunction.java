/*
 * Divides two numeric argument values, using BigDecimal arithmetic when either operand is a
 * BigDecimal and double arithmetic otherwise. The factory uses the list constructor, which checks
 * arity, while the two-expression constructor builds the argument list directly for code that
 * composes expressions. evaluate resolves both arguments, handles nulls, then dispatches on the
 * runtime number types.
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

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
Evaluates the expression: arg0 / arg1.

<p>If arg0 is null -&gt; zero is returned.

<p>If arg1 is null -&gt; zero is returned.
*/
public final class DivideFunction
  extends NamedFunction
{
  /**
   * Uses 128 significant digits with HALF_DOWN rounding, so 1 divided by 3 as BigDecimals gives
   * 0.333… to 128 digits instead of throwing for a non-terminating quotient.
   */
  private static MathContext MATH_CONTEXT = new MathContext(128, RoundingMode.HALF_DOWN);

  public final static FunctionDeclaration FACTORY = new DivideFunctionFactory();

  public DivideFunction(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    super(FACTORY, arguments);
    checkArgumentCount(2, 2);
  }

  public DivideFunction(Expression a, Expression b)
  {
    // Builds the argument list without the arity check, since exactly two expressions are
    // supplied.
    super(FACTORY, ReadBuffer.listOf(new Expression[]{a, b}));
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
    // Get args
    Object a = evaluateArgument(0);
    // Both arguments are evaluated before either null test, so the divisor's side effects occur
    // even when the dividend is null.
    Object b = evaluateArgument(1);

    // If dividend is null, return zero
    if (a == null)
      return 0;

    // If divisor is null, return zero
    if (b == null)
      return 0;

    // Handle various number combinations
    if (a instanceof Number)
    {
      Number na = (Number) a;
      // A non-number on either side ends in an AssertionError carrying the offending value.
      if (b instanceof Number)
      {
        Number nb = (Number) b;

        // In mixed pairs the non-BigDecimal side is widened with BigDecimal.valueOf, so a
        // BigDecimal 1 over an Integer 4 returns 0.25 as a BigDecimal. BigDecimal division by zero
        // throws ArithmeticException.
        if (na instanceof BigDecimal)
        {
          if (nb instanceof BigDecimal)
          {
            return ((BigDecimal) na).divide((BigDecimal) nb, MATH_CONTEXT);
          }
          else if (nb instanceof Double)
          {
            // BigDecimal.valueOf(double) goes through the double's string form, so 0.1 becomes
            // exactly 0.1 rather than its full binary expansion.
            return ((BigDecimal) na).divide(BigDecimal.valueOf(((Double) nb).doubleValue()), MATH_CONTEXT);
          }
          else if (nb instanceof Float)
          {
            // floatValue is widened to double before valueOf, so the float's binary value shows
            // through: 0.1f becomes 0.10000000149011612.
            return ((BigDecimal) na).divide(BigDecimal.valueOf(((Float) nb).floatValue()), MATH_CONTEXT);
          }
          else if (nb instanceof Long)
          {
            return ((BigDecimal) na).divide(BigDecimal.valueOf(((Long) nb).longValue()), MATH_CONTEXT);
          }
          else if (nb instanceof Integer)
          {
            return ((BigDecimal) na).divide(BigDecimal.valueOf(((Integer) nb).intValue()), MATH_CONTEXT);
          }
        }
        else if (nb instanceof BigDecimal)
        {
          if (na instanceof Double)
          {
            return BigDecimal.valueOf(((Double) na).doubleValue()).divide((BigDecimal) nb, MATH_CONTEXT);
          }
          else if (na instanceof Float)
          {
            return BigDecimal.valueOf(((Float) na).floatValue()).divide((BigDecimal) nb, MATH_CONTEXT);
          }
          else if (na instanceof Long)
          {
            return BigDecimal.valueOf(((Long) na).longValue()).divide((BigDecimal) nb, MATH_CONTEXT);
          }
          else if (na instanceof Integer)
          {
            return BigDecimal.valueOf(((Integer) na).intValue()).divide((BigDecimal) nb, MATH_CONTEXT);
          }
        }
        // Reached for two non-BigDecimal numbers, and for a BigDecimal paired with a type not
        // listed above, such as Short. Integer 1 over Integer 4 gives 0.25 rather than integer
        // division, and a zero divisor gives Infinity or NaN instead of an exception.
        return na.doubleValue() / nb.doubleValue();
      }
      else
        throw new AssertionError("Divide: not a number: " + b);
    }
    else
      throw new AssertionError("Divide: not a number: " + a);
  }
}
