/*
 * Tests whether a predicate holds for every element of a collection. The first argument is
 * evaluated to the collection. The second is kept as an unevaluated expression and run once per
 * element, with that element placed in a context frame pushed through MemberFunction. An empty
 * collection or a value that is not a Collection gives false.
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
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class AllFunction extends NamedFunction
{
   public static final FunctionDeclaration DECLARATION = new AllFunctionFactory();

   public AllFunction(List<Expression> args) throws NamedFunction.InvalidNumberOfArguments
   {
      super(DECLARATION, args);
      checkArgumentCount(2, 2);
   }

   @Override
   public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
           FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
           XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
           XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException
   {
      Object valueList = evaluateArgument(0);
      // The predicate is fetched, not evaluated, so it can be re-run against each element.
      Expression predicate = getArgument(1);

      if (valueList instanceof Collection)
      {
         Collection collection = (Collection) valueList;
         // An empty collection answers false, not the vacuous true.
         if (collection.isEmpty())
         {
            return Boolean.FALSE;
         }

         // The frame is pushed once and reused; its value field is overwritten per element so the
         // predicate sees the current item.
         ContextFrame frame = MemberFunction.pushContext();
         try
         {
            for (Object object : collection)
            {
               frame.value = object;
               boolean function = CastFunction.toBoolean(predicate.evaluate());
               if (!function)
               {
                  // Stops at the first element whose predicate is false, so later elements are
                  // never evaluated.
                  return Boolean.FALSE;
               }
            }
         }
         finally
         {
            // Popping in finally restores the outer context on early return and when the predicate
            // throws, keeping pushes and pops paired.
            MemberFunction.popContext();
         }

         return Boolean.TRUE;
      }

      // Null and non-collection values, such as a single string, also give false.
      return Boolean.FALSE;
   }

}
