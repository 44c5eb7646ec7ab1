/*
 * Logical AND over two or more argument expressions. Each one is converted with
 * CastFunction.toBoolean, left to right, and evaluation stops at the first false.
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

public final class AndFunction extends NamedFunction
{
   public static final FunctionDeclaration DECLARATION = new AndFunctionFactory();

   public AndFunction(List<Expression> args) throws NamedFunction.InvalidNumberOfArguments
   {
      super(DECLARATION, args);
      // At least two arguments are required, with no upper bound.
      checkArgumentCount(2, Integer.MAX_VALUE);
   }

   @Override
   public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
           FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
           XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
           XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException
   {
      int argCount = getArgumentCount();
      for (int argumentIndex = 0; argumentIndex < argCount; argumentIndex++)
      {
         // Arguments after the first false one are never evaluated, so their side effects and
         // errors do not happen.
         boolean function = CastFunction.toBoolean(evaluateArgument(argumentIndex));
         if(!function) {
            return Boolean.FALSE;
         }
      }

      // True only when every argument converted to true.
      return Boolean.TRUE;
   }

}
