/*
 * Global table of named functions mapping each declaration's getName value to the declaration. The
 * map is filled lazily on first use by the synchronized registerAll. call looks a name up and asks
 * the declaration to build an expression node from the given arguments. RegistryResolver exposes
 * call through the FunctionResolver interface. Checked failures, such as a duplicate name, an
 * unknown name or a wrong argument count, are rethrown unchecked through sneakyThrow.
 */
package app.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FunctionRegistry
{

   /**
    * Stays null until the first register or call; a non-null value means initialization has
    * started.
    */
   private static Map functions = null;

   /**
    * Synchronized so two threads cannot both build the map; it is reentrant, so the nested calls
    * made by register on the same thread do not deadlock.
    */
   static private synchronized void registerAll()
   {
      if (functions != null)
      {
         return;
      }

      // The map is assigned before anything is registered, because each register calls registerAll
      // again. Those nested calls return at once on the non-null check; without this order they
      // would recurse without end.
      functions = new HashMap();

      // The key is whatever getName returns, not the field name; for example
      // AbsFunction.DECLARATION is stored under "abs". A second declaration with an already used
      // name makes register throw, and the exception escapes registerAll.
      register(EvalFunction.FACTORY);
      register(IfFunction.FACTORY);
      register(AndFunction.DECLARATION);
      register(Or.factory);
      register(NotFunction.FACTORY);
      register(ChooseFunction.FACTORY);
      register(EqualityChooseFunction.factory);
      register(NullFunction.FACTORY);
      register(IsNullFunction.FACTORY);
      register(IsEmptyFunction.FACTORY);
      register(DefaultFunction.FACTORY);
      register(ErrorFunction.factory);

      register(UppercaseFunction.FACTORY);
      register(Lowercase.FACTORY);
      register(TitleCaseFunction.FACTORY);
      register(TrimFunction.FACTORY);
      register(NormalizeSpaceFunction.factory);
      register(SubstringFunction.factory);
      register(SubstringBeforeFunction.factory);
      register(SubstringAfterFunction.factory);
      register(StartsWithFunction.factory);
      register(EndsWithFunction.FACTORY);
      register(CountFunction.factory);
      register(LengthFunction.FACTORY);
      register(EscapeUri.FACTORY);
      register(WordsFunction.FACTORY);
      register(JoinFunction.FACTORY);
      register(IndexOfFunction.FACTORY);
      register(SplitFunction.factory);
      register(CharacterToNumericValue.factory);
      register(ChecksumFunction.FACTORY);
      register(ContainsWordFunction.factory);
      register(ContainsAllWordsFunction.factory);
      register(ContainsAnyWordsFunction.factory);
      register(StringDistanceFunction.factory);
      register(Replace.factory);
      register(MatchesFunction.factory);
      register(RegexGroup.factory);

      register(CastFunction.factory);
      register(BooleanFunction.factory);
      register(StringFunction.factory);
      register(StringFormatFunction.factory);
      register(NumberFunction.FACTORY);

      register(EqualsFunction.factory);
      register(NotEqualsFunction.factory);
      register(BetweenFunction.factory);
      register(GreaterThanFunction.FACTORY);
      register(GreaterOrEqualFunction.FACTORY);
      register(LessThanFunction.FACTORY);
      register(LessThanOrEqual.FACTORY);

      register(AllFunction.DECLARATION);
      register(AnyFunction.factory);
      register(Filter.FACTORY);
      register(SelectFunction.FACTORY);
      register(CollectionFunction.FACTORY);
      register(ContainsFunction.factory);
      register(ContainsAllFunction.factory);
      register(ContainsAnyFunction.factory);
      register(DistinctFunction.FACTORY);
      register(Sort.factory);
      register(MemberFunction.factory);
      register(MatchAndTransform.FACTORY);
      register(TransformFunction.FACTORY);
      register(ValueToMatchFunction.FACTORY);

      register(AddFunction.DECLARATION);
      register(SubtractFunction.FACTORY);
      register(MultiplyFunction.factory);
      register(DivideFunction.FACTORY);
      register(AbsFunction.DECLARATION);
      register(AcosFunction.factory);
      register(AsinFunction.factory);
      register(AtanFunction.factory);
      register(CeilingFunction.factory);
      register(CosFunction.factory);
      register(Floor.FACTORY);
      register(Log.FACTORY);
      register(Log10.FACTORY);
      register(ModFunction.factory);
      register(Pow.factory);
      register(Round.factory);
      register(RoundDown.factory);
      register(Sign.factory);
      register(Sin.factory);
      register(TanFunction.FACTORY);
      register(SqrtFunction2.factory);
      register(MinFunction.factory);
      register(MaxFunction.factory);
      register(AverageFunction.factory);

      register(NowFunction.FACTORY);
      register(IsDateFunction.FACTORY);
      register(DateFunction.factory);
      register(DateParseFunction.factory);
      register(DateFormatFunction.factory);
      register(YearFunction.FACTORY);
      register(MonthFunction.factory);
      register(HourOfDayFunction.FACTORY);
      register(BetweenDaysFunction.factory);
      register(DayFunction.factory);
      register(DayOfWeekFunction.FACTORY);
      register(DayOfYearFunction.FACTORY);
      register(DaysSinceFunction.FACTORY);
      register(DaysUntilFunction.FACTORY);
      register(DayMondayFunction.factory);
      register(TuesdayFunction.FACTORY);
      register(WednesdayFunction.FACTORY);
      register(ThursdayFunction.FACTORY);
      register(DayFridayFunction.factory);
      register(SaturdayFunction.FACTORY);
      register(SundayFunction.FACTORY);
      register(DateToNumberFunction.factory);
      register(NumberToDate.factory);
      register(DateExpressionFunction.factory);
      register(DateToAgeFunction.factory);
      register(DurationFunction.FACTORY);

      // XML Functions
      {
         register(XValueFunction.FACTORY);
         register(XValuesFunction.FACTORY);
         register(XElementFunction.factory);
         register(XElementValueFunction.factory);
         register(XAttributeFunction.FACTORY);
         register(XAttributesFunction.FACTORY);
         register(XNodeFunction.FACTORY);
         register(XNodesFunction.FACTORY);
         register(XCountFunction.FACTORY);
         register(XExistsFunction.FACTORY);
         register(XmlFunction.FACTORY);
      }

      register(DataSizeFormatFunction.factory);
      register(DataSizeParseFunction.factory);

      register(HexStringToBytesFunction.FACTORY);
      register(HexBytesToStringFunction.FACTORY);

      register(Base64EncodeFunction.factory);
      register(Base64DecodeStringFunction.factory);
      register(Base64DecodeBytesFunction.factory);

      register(VariablesAvailableFunction.FACTORY);
      register(VariableExistsFunction.FACTORY);
      register(VariableGetFunction.FACTORY);
      register(VariableSetFunction.FACTORY);
      register(VariableTypeFunction.FACTORY);
      register(Extension.FACTORY);
      register(LastFunction.FACTORY);
      register(First.FACTORY);
   }

   /**
    * Adds one declaration after making sure the map exists. The registerAll call here is a no-op
    * during initialization.
    */
   static private final void register(FunctionDeclaration declaration)
   {
      try
      {
         registerAll();

         String name = declaration.getName();
         if (functions.containsKey(name))
         {
            // Wrapped in a plain Exception and then rethrown unchecked by the catch below.
            throw new Exception("Function " + name + " has already been declared");
         }

         functions.put(name, declaration);
      }
      catch (Throwable tr)
      {
         throw sneakyThrow(tr);
      }
   }

   /**
    * Resolves a name to a fresh expression node on each call, so two calls with the same name
    * never share an instance.
    */
   static public final Expression call(String name, List<Expression> arguments)
   {
      try
      {
         // Every lookup enters the synchronized registerAll first, so the map is built, and
         // visible to this thread, before it is read.
         registerAll();

         FunctionDeclaration declaration = (FunctionDeclaration) functions.get(name);
         if (declaration == null)
         {
            throw new Exception("No such function: " + name);
         }
         else
         {
            // The declaration's constructor validates the argument count, e.g. "abs" with two
            // arguments throws InvalidNumberOfArguments, which reaches the caller unchecked.
            Expression function = declaration.create(arguments);
            return function;
         }
      }
      catch (Throwable tr)
      {
         throw sneakyThrow(tr);
      }
   }

   /**
    * Each call returns a new resolver; all of them delegate to the same static map.
    */
   static public final FunctionResolver createResolver()
   {
      return new RegistryResolver();
   }

   // Rethrows any throwable, checked or not, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }

}
