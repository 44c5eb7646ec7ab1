/*
 * Formats the remaining arguments with java.util.Formatter, using the first argument's text as the
 * pattern, so string.format("%s-%d", "a", 5) gives "a-5". Every failure is caught and rethrown
 * through sneakyThrow, which lets evaluate declare no checked exceptions.
 */
package app.core;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.Formatter;
import java.util.List;

/**
 * Formats the arguments as a string
 * Syntax: <code>string.format(&lt;format string&gt;, &lt;arg1&gt;, &lt;arg 2&gt;, ...)</code>
 */
public final class StringFormatFunction extends NamedFunction {

	public static final FunctionDeclaration factory = new StringFormatFunctionFactory();

	public StringFormatFunction(List args) throws InvalidNumberOfArguments {
		super(factory, args);
		checkArgumentCount(1, Integer.MAX_VALUE);
	}

	@Override
	public Object evaluate() {
		try {
			final Object arg0;
			final Formatter formatter;
			final Object[] args;
			int i;

			if ((arg0 = evaluateArgument(0)) == null)
				return null;

			// Arguments 1 to n-1 fill slots 0 to n-2 in order. Null values stay null and print as
			// "null" under %s.
			args = new Object[getArgumentCount() - 1];
			i = 0;
			for (int k = 1; k < getArgumentCount(); k++) {
				args[i++] = evaluateArgument(k);
			}

			formatter = new Formatter();
			try {
				try {
					formatter.format(arg0.toString(), args);
				} catch (Throwable t) {
					throw new Exception("string.format: failed to format: " + t.getMessage());
				}
				return formatter.toString();
			} finally {
				formatter.close();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Rethrows the given throwable without declaring it as a checked exception
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable propagates unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
