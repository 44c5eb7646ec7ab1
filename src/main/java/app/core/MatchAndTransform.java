/*
 * Evaluates a test value, then walks the condition/result argument pairs that follow it and
 * returns the result of the first pair whose condition holds, falling back to a trailing default
 * transform when an odd number of arguments follows the test value. During evaluation the test
 * value sits in a thread-local slot that nested code reads through currentMatch; swapCurrent
 * installs it, and the finally block puts the previous value back, so nested calls on one thread
 * stack correctly. A condition holds when it evaluates to Boolean true, or when it is not a
 * Boolean and matches accepts it against the test value.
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

public final class MatchAndTransform extends NamedFunction {
	public static final FunctionDeclaration FACTORY = new MatchAndTransformFactory();
	// stands in for a null test value in the thread-local slot
	private static Object NULL_MARKER = new Object();
	// signals that the thread-local slot held nothing before
	private static Object UNSET_MARKER = new Object();
	/**
	 * Per-thread slot that holds the test value of the innermost running evaluation, or one of the
	 * two markers.
	 */
	private static ThreadLocal CURRENT_MATCH = new ThreadLocal();

	public MatchAndTransform(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		checkArgumentCount(3, Integer.MAX_VALUE);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object testValue = evaluateArgument(0);
		Object oldValue = swapCurrent(testValue);

		try {
			// Counts the arguments after the test value; for example, 6 arguments give argCount 5,
			// which means pairs at indexes 1–2 and 3–4 and a default at 5.
			int argCount = getArgumentCount() - 1;

			// condition/result pairs follow the test value; an odd count ends with a default transform
			boolean hasOtherwise = (argCount & 1) != 0;
			int otherwiseIndex;
			if (hasOtherwise) {
				otherwiseIndex = argCount - 1;
			} else {
				otherwiseIndex = argCount;
			}

			int i = 1;

			Object arg;
			while (i < otherwiseIndex) {
				// A Boolean condition decides directly; any other value goes to matches, so a
				// false Boolean is skipped without being compared with the test value.
				if ((arg = evaluateArgument(i)) instanceof Boolean) {
					if (((Boolean) arg).booleanValue()) {
						return evaluateArgument(i + 1);
					}
				} else if (matches(testValue, arg)) {
					return evaluateArgument(i + 1);
				}

				i += 2;
			}

			if (hasOtherwise) {
				arg = evaluateArgument(getArgumentCount() - 1);
				return applyTransform(arg, testValue);
			}

			// No pair matched and there is no default, so the result is null.
			arg = null;
			return arg;
		} finally {
			// Restoring in finally keeps the slot correct when a branch returns early or throws.
			swapCurrent(oldValue);
		}
	}

	/**
	 * Stores value in the slot and returns what was there before. Null is stored as NULL_MARKER,
	 * and UNSET_MARKER clears the slot. An empty slot is reported as UNSET_MARKER, so passing the
	 * returned value back later restores the exact earlier state, including an empty one.
	 */
	private static Object swapCurrent(Object value) {
		Object oldValue;
		if ((oldValue = CURRENT_MATCH.get()) == null) {
			if (value == null) {
				CURRENT_MATCH.set(NULL_MARKER);
			} else if (value == UNSET_MARKER) {
				CURRENT_MATCH.remove();
			} else {
				CURRENT_MATCH.set(value);
			}

			return UNSET_MARKER;
		} else {
			if (value == null) {
				CURRENT_MATCH.set(NULL_MARKER);
			} else if (value == UNSET_MARKER) {
				CURRENT_MATCH.remove();
			} else {
				CURRENT_MATCH.set(value);
			}

			return oldValue;
		}
	}

	/**
	 * Decides whether a non-Boolean condition value accepts the test value. A NamedFunction is
	 * evaluated with the test value swapped in as the NamedFunction context, another Expression is
	 * evaluated as it stands, and anything else is compared for equality.
	 */
	private static boolean matches(Object testValue, Object expression) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object oldContext;

		if (expression instanceof NamedFunction) {
			NamedFunction nf = (NamedFunction) expression;

			oldContext = NamedFunction.swapContext(testValue);

			try {
				if (CastFunction.toBoolean(nf.evaluate())) {
					return true;
				}
			} finally {
				NamedFunction.swapContext(oldContext);
			}
		} else if (expression instanceof Expression) {
			Expression expr = (Expression) expression;

			if (CastFunction.toBoolean(expr.evaluate())) {
				return true;
			}

			return false;
		}

		// Reached for plain values, and also when a NamedFunction condition evaluated false.
		return EqualsFunction.valuesEqual(expression, testValue);
	}

	/**
	 * Produces the value of the default branch: a NamedFunction runs with the test value as its
	 * context, another Expression is evaluated, and a plain value is returned unchanged.
	 */
	private static Object applyTransform(Object arg, Object contextValue) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object oldContext;

		if (arg instanceof NamedFunction) {
			NamedFunction nf = (NamedFunction) arg;

			oldContext = NamedFunction.swapContext(contextValue);

			Object result;
			try {
				result = nf.evaluate();
			} finally {
				NamedFunction.swapContext(oldContext);
			}

			return result;
		} else if (arg instanceof Expression) {
			Expression expr = (Expression) arg;

			return expr.evaluate();
		} else {
			return arg;
		}
	}

	/**
	 * Returns the test value of the innermost running evaluation on this thread, or null when none
	 * is running or when that test value was itself null.
	 */
	public static Object currentMatch() {
		Object value;
		return (value = CURRENT_MATCH.get()) == null ? null : (value != NULL_MARKER && value != UNSET_MARKER ? value : null);
	}
}
