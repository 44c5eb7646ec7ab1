/*
 * Takes the absolute value of the single argument expression and keeps the argument's numeric type
 * where it can. Null passes through as null. Integer, Long and Short take their own branches, any
 * other Number goes through double, and a non-number gives NaN.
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

public final class AbsFunction extends NamedFunction
{
   public static final FunctionDeclaration DECLARATION = new AbsFunctionFactory();

   public AbsFunction(List<Expression> args) throws NamedFunction.InvalidNumberOfArguments
   {
      super(DECLARATION, args);
      // Exactly one argument is allowed; any other count makes the constructor throw
      // InvalidNumberOfArguments.
      checkArgumentCount(1, 1);
   }

   @Override
   public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
           FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
           XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
           XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException
   {
      Object object = evaluateArgument(0);
      // A null argument yields null rather than NaN, so missing values stay missing.
      if (object == null)
      {
         return null;
      }

      if (object instanceof Integer)
      {
         return Math.abs(((Integer) object).intValue());
      }
      if (object instanceof Long)
      {
         return Math.abs(((Long) object).longValue());
      }
      if (object instanceof Short)
      {
         // Math.abs has no short overload, so the value is widened to int and the result is boxed
         // as an Integer, e.g. Short -5 gives Integer 5.
         return Math.abs(((Short) object).shortValue());
      }
      if (object instanceof Number)
      {
         // Covers every other Number, such as Double, Float or BigDecimal, so the result is always
         // a Double, e.g. BigDecimal -2.5 gives 2.5.
         return Math.abs(((Number) object).doubleValue());
      }

      // Reached for non-numeric values such as strings or dates.
      return Double.NaN;
   }

}
