/*
 * Adds two argument expressions, choosing the result type from the runtime types of both values.
 * Both arguments are evaluated before either is checked. A null on one side returns the other side
 * unchanged. Number pairs are tried in this order: long/int combinations, then BigDecimal with
 * another numeric type, then a double fallback. A Number or Date next to a Date is added as epoch
 * milliseconds, and any other pair is joined as text with toString.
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
import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class AddFunction extends NamedFunction
{
   public static final FunctionDeclaration DECLARATION = new AddFunctionFactory();

   public AddFunction(List<Expression> args) throws NamedFunction.InvalidNumberOfArguments
   {
      super(DECLARATION, args);
      // Exactly two arguments are required.
      checkArgumentCount(2, 2);
   }

   /**
    * Builds the node directly from two expressions and skips the argument-count check, because the
    * count is fixed at two.
    */
   public AddFunction(Expression arg1, Expression arg2)
   {
      super(DECLARATION, ReadBuffer.listOf(new Expression[] { arg1, arg2 }));
   }

   @Override
   public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
           FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
           XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
           XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException
   {
      Object arg1 = evaluateArgument(0);
      Object arg2 = evaluateArgument(1);
      // If both are null, arg2 is returned, so the result is null.
      if (arg1 == null)
      {
         return arg2;
      }
      if (arg2 == null)
      {
         return arg1;
      }

      // Number pairs not caught by a branch below fall through to the double sum at the end of
      // this block.
      if ((arg1 instanceof Number) && (arg2 instanceof Number))
      {
         Number num1 = (Number) arg1;
         Number num2 = (Number) arg2;

         // Long plus Long or Integer stays a Long, e.g. 5L + 3 gives 8L.
         if (num1 instanceof Long)
         {
            if (num2 instanceof Long)
            {
               return num1.longValue() + num2.longValue();
            }
            if (num2 instanceof Integer)
            {
               return num1.longValue() + num2.intValue();
            }
         }

         if (num1 instanceof Integer)
         {
            if (num2 instanceof Integer)
            {
               // Only Integer plus Integer stays an Integer; a Short or Byte paired with an
               // Integer falls through to the double sum.
               return num1.intValue() + num2.intValue();
            }
            if (num2 instanceof Long)
            {
               // Integer plus Long is promoted to a Long, which mirrors the Long-first branch
               // above.
               return num1.longValue() + num2.longValue();
            }
         }

         // BigDecimal on either side keeps BigDecimal precision for Double, Float, Long and
         // Integer partners. Other partners, such as Short, drop to the double sum, e.g.
         // BigDecimal 1.5 + Short 2 gives Double 3.5.
         if (num1 instanceof BigDecimal)
         {
            if (num2 instanceof BigDecimal)
            {
               return ((BigDecimal) num1).add((BigDecimal) num2);
            }
            if (num2 instanceof Double)
            {
               return ((BigDecimal) num1).add(BigDecimal.valueOf(((Double) num2).doubleValue()));
            }
            if (num2 instanceof Float)
            {
               // There is no BigDecimal.valueOf(float), so the float is widened to double before
               // conversion.
               return ((BigDecimal) num1).add(BigDecimal.valueOf(((Float) num2).floatValue()));
            }
            if (num2 instanceof Long)
            {
               return ((BigDecimal) num1).add(BigDecimal.valueOf(((Long) num2).longValue()));
            }
            if (num2 instanceof Integer)
            {
               return ((BigDecimal) num1).add(BigDecimal.valueOf(((Integer) num2).intValue()));
            }
         }
         else if (num2 instanceof BigDecimal)
         {
            if (num1 instanceof Double)
            {
               return ((BigDecimal) num2).add(BigDecimal.valueOf(((Double) num1).doubleValue()));
            }
            if (num1 instanceof Float)
            {
               return ((BigDecimal) num2).add(BigDecimal.valueOf(((Float) num1).floatValue()));
            }
            if (num1 instanceof Long)
            {
               return ((BigDecimal) num2).add(BigDecimal.valueOf(((Long) num1).longValue()));
            }
            if (num1 instanceof Integer)
            {
               return ((BigDecimal) num2).add(BigDecimal.valueOf(((Integer) num1).intValue()));
            }
         }

         // Fallback for all other numeric mixes, e.g. Integer 2 + Double 0.5 gives Double 2.5.
         return num1.doubleValue() + num2.doubleValue();
      }

      // A number plus a Date yields a number of epoch milliseconds, not a Date, e.g. Integer 1000
      // + Date(0) gives Long 1000.
      if ((arg1 instanceof Number) && (arg2 instanceof Date))
      {
         Number number = (Number) arg1;
         Date date = (Date) arg2;

         if (number instanceof Long)
         {
            return number.longValue() + date.getTime();
         }
         if (number instanceof Integer)
         {
            return number.intValue() + date.getTime();
         }

         return number.doubleValue() + date.getTime();
      }

      if ((arg1 instanceof Date))
      {
         Date date1 = (Date) arg1;

         if ((arg2 instanceof Date))
         {
            Date date2 = (Date) arg2;
            // Two dates are summed as raw millisecond values.
            return date1.getTime() + date2.getTime();
         }
         if ((arg2 instanceof Number))
         {
            Number num2 = (Number) arg2;

            if (num2 instanceof Long)
            {
               return date1.getTime() + num2.longValue();
            }
            if (num2 instanceof Integer)
            {
               return date1.getTime() + num2.intValue();
            }

            return date1.getTime() + num2.doubleValue();
         }
      }

      // If either side is a String, the two toString forms are joined, e.g. "a" + 1 gives "a1".
      if ((arg1 instanceof String) || (arg2 instanceof String))
      {
         return arg1.toString() + arg2.toString();
      }

      // Every other combination, such as Boolean with Boolean, is also joined as text, e.g. true
      // and false give "truefalse".
      return arg1.toString() + arg2.toString();
   }

}
