/*
 * Truncates a number toward zero by casting to long, so -2.7 becomes -2. Without a places argument
 * it returns a whole Long; with one it returns a Double with that many decimal digits.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

public final class RoundDown extends NamedFunction {

	public static final FunctionDeclaration factory = new RoundDownFactory();
	
	public RoundDown(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1,2);
	}

	@Override
	public final Object evaluate(){
		try{
			Object argv = evaluateArgument(0);
			Object argvPlaces = null;
			if(getArgumentCount()>1)
				argvPlaces = evaluateArgument(1);
			if(argv instanceof Number){
				double val = ((Number)argv).doubleValue();
				if(argvPlaces==null)
					return Long.valueOf((long) val);
				// Unlike Round, places 0 returns a Long here. Otherwise the value is scaled up by
				// 10 per place, truncated, and scaled back. Example: 1.99 with places 1 gives
				// 19.9, then 19, then 1.9. Failures in this block surface as an Exception naming
				// the places argument.
				int places = 0;
				try{
					places = IntegerType.parseValue(argvPlaces.toString());
					if(places==0)
						return Long.valueOf((long) val);
					for(int i=0; i<places; i++)
						val = val * 10;
					val = (long)val;
					for(int i=0; i<places; i++)
						val = val / 10;
					return Double.valueOf(val);
				}catch(Throwable e){
					throw new Exception(
							new StringBuilder()
							.append("Invalid 'places' argument (expected integer): ")
							.append(argvPlaces.toString())
							.toString()
						);
				}
			}
			else
				return null;
		}catch(Throwable t){
			// checked exceptions propagate unchanged without being declared
			throw rethrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
