package app.core;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

public final class DataSizeFormatFunction extends NamedFunction {
	
	public static final FunctionDeclaration factory = new DataSizeFormatFactory();
	
	public DataSizeFormatFunction(List argument_list) throws InvalidNumberOfArguments {
		super(factory, argument_list);
		checkArgumentCount (1, 3);
	}
	
	@Override
	public Object evaluate() {
		try {
			var arg0 = evaluateArgument (0);
			if (arg0 == null) return null;
			// Non-numeric input is parsed as a double, so "1536" is accepted. Text that is not a
			// number fails with Double.parseDouble's NumberFormatException.
			Number number = (arg0 instanceof Number) ? (Number) arg0 : Double.parseDouble(arg0.toString());
			
			// -1 marks a base that was omitted or null, and it selects the default formatter
			// below.
			var base = -1;
			if (getArgumentCount() > 1) {
				var arg1 = evaluateArgument (1);
				if (arg1 != null) {
					if (arg1 instanceof Number) {
						base = ((Number) arg1).intValue();
					} else {
						throw new Exception ("data.size.format: expected numeric for base, found: " + arg1);
					}
				}
			}
			
			// -1 is passed through to DataSizes when the decimal places are omitted or null.
			var ndp = -1;
			if (getArgumentCount() > 2) {
				var arg2 = evaluateArgument (2);
				if (arg2 != null) {
					if (arg2 instanceof Number) {
						ndp = ((Number) arg2).intValue();
					} else {
						throw new Exception("data.size.format: expected numeric for decimal places, found: " + arg2);
					}
				}
			}
			
			// The value is truncated with longValue before formatting, so 1536.7 is formatted as
			// 1536.
			switch ((int) base) {
			case -1: 
				return DataSizes.formatBytes (number.longValue(), ndp);
			case 2:  
				return DataSizes.formatBinaryBytes (number.longValue(), ndp);
			case 10: 
				return DataSizes.formatDecimalBytes (number.longValue(), ndp);
			default: throw new Exception ("data.size.format: expected 2 or 10 for base, found " + base);
			}

		} catch (Throwable e) {
			throw rethrow (e);
		}
	}

	// Rethrows any throwable unchecked, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so evaluate needs no throws clause
		// even for checked exceptions. The RuntimeException return type lets callers write "throw
		// rethrow(e)" so the compiler sees the branch end.
		throw (T) thrown;
	}
}
