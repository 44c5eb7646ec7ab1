/*
 * Implements a two-argument subtraction over numbers and dates for the expression language,
 * returning the first value minus the second. Both arguments are evaluated, and a null on either
 * side yields the other operand. The result type is picked from the pair of runtime types, and
 * pairs it cannot handle, such as strings, give null. SubtractFunctionFactory exposes it under the
 * name "subtract".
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

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class SubtractFunction extends NamedFunction {
  /**
   * The shared declaration that both constructors pass to the superclass.
   */
  public static final FunctionDeclaration FACTORY = new SubtractFunctionFactory();


  public SubtractFunction(final List arguments) throws InvalidNumberOfArguments {
    super(FACTORY, arguments);

    // Rejects any argument list that does not hold exactly two expressions.
    checkArgumentCount(2, 2);
  }


  /**
   * Builds the two-element argument list directly, so no count check is needed.
   */
  public SubtractFunction(final Expression a, final Expression b) {
    super(FACTORY, ReadBuffer.listOf(new Expression[] { a, b }));
  }


  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
    final Object terminal = evaluateArgument(0);

    final Object subtrahend = evaluateArgument(1);

    // null - any = any
    // any - null = any
    if (terminal == null) return subtrahend;
    if (subtrahend == null) return terminal;

    if (terminal instanceof Number && subtrahend instanceof Number) {
      final Number a = (Number)terminal;
      final Number b = (Number)subtrahend;

      // Integral pairs keep integral results. Long with Long or Integer gives a Long, and Integer
      // minus Long widens to Long, so Integer 7 minus 2L gives 5L.
      if (a instanceof Long) {
        if (b instanceof Long) {
          return Long.valueOf(a.longValue() - b.longValue());
        }
        else if (b instanceof Integer) {
          return Long.valueOf(a.longValue() - b.intValue());
        }
      }

      if (a instanceof Integer) {
        // Uses int arithmetic, which wraps on overflow, so Integer.MAX_VALUE minus -1 gives
        // Integer.MIN_VALUE.
        if (b instanceof Integer) {
          return Integer.valueOf(a.intValue() - b.intValue());
        }
        else if (b instanceof Long) {
          return Long.valueOf(a.longValue() - b.longValue());
        }
      }

      // A BigDecimal with a Double, Float, Long or Integer stays a BigDecimal. A Float is widened
      // to double first, so 0.1f enters as 0.10000000149011612.
      if (a instanceof BigDecimal) {
        if (b instanceof BigDecimal) return ((BigDecimal)a).subtract((BigDecimal)b);
        else if (b instanceof Double) return ((BigDecimal)a).subtract(BigDecimal.valueOf(((Double)b).doubleValue()));
        else if (b instanceof Float) return ((BigDecimal)a).subtract(BigDecimal.valueOf(((Float)b).doubleValue()));
        else if (b instanceof Long) return ((BigDecimal)a).subtract(BigDecimal.valueOf(((Long)b).longValue()));
        else if (b instanceof Integer) return ((BigDecimal)a).subtract(BigDecimal.valueOf(((Integer)b).longValue()));
      }
      else if (b instanceof BigDecimal) {
        // Computed as -b + a, which equals a - b and keeps the result a BigDecimal.
        if (a instanceof Double) return ((BigDecimal)b).negate().add(BigDecimal.valueOf(((Double)a).doubleValue()));
        else if (a instanceof Float) return ((BigDecimal)b).negate().add(BigDecimal.valueOf(((Float)a).doubleValue()));
        else if (a instanceof Long) return ((BigDecimal)b).negate().add(BigDecimal.valueOf(((Long)a).longValue()));
        else if (a instanceof Integer) return ((BigDecimal)b).negate().add(BigDecimal.valueOf(((Integer)a).longValue()));
      }

      // Any other numeric pair, such as Long with Short or Double with Integer, falls back to
      // double subtraction.
      return Double.valueOf(a.doubleValue() - b.doubleValue());
    }

    // A Date counts as its millisecond time, so a number minus a Date is a Long for a Long or
    // Integer and a Double otherwise.
    if (terminal instanceof Number && subtrahend instanceof Date) {
      final Number a = (Number)terminal;
      final Date b = (Date)subtrahend;

      if (a instanceof Long) return Long.valueOf(a.longValue() - b.getTime());
      else if (a instanceof Integer) return Long.valueOf(a.intValue() - b.getTime());
      else return Double.valueOf(a.doubleValue() - b.getTime());
    }

    if (terminal instanceof Date) {
      final Date a = (Date)terminal;

      if (subtrahend instanceof Date) {
        final Date b = (Date)subtrahend;

        // Two Dates one minute apart, later minus earlier, give 60000L.
        return Long.valueOf(a.getTime() - b.getTime());
      }
      else if (subtrahend instanceof Number) {
        final Number b = (Number)subtrahend;

        if (b instanceof Long) return Long.valueOf(a.getTime() - b.longValue());
        else if (b instanceof Integer) return Long.valueOf(a.getTime() - b.intValue());
        else return Double.valueOf(a.getTime() - b.doubleValue());
      }
    }

    // Reached for any other pair, such as a String operand or a Date paired with a non-numeric
    // value.
    return null;
  }
}
