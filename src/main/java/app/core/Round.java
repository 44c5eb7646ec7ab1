/*
 * Rounds a number half up with Math.round. Without a places argument it returns a whole Long; with
 * one it returns a Double with that many decimal digits.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

public final class Round extends NamedFunction {

	public static final FunctionDeclaration factory = new RoundFactory();
	
	public Round(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments {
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
					return Long.valueOf(Math.round(val));
				// Places are applied by multiplying by 10 that many times, rounding, then dividing
				// back. Example: 1.26 with places 1 becomes 12.6, then 13, then 1.3. Any failure
				// in this block, including a places value IntegerType cannot parse, is reported as
				// an Exception naming the places argument.
				int places = 0;
				try{
					places = IntegerType.parseValue(argvPlaces.toString());
					if(places==0)
						return Double.valueOf(Math.round(val));
					for(int i=0; i<places; i++)
						val = val * 10;
					val = Math.round(val);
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
