/*
 * Implements the exp math function: converts the first argument to double, computes e to that
 * power, and reports a domain error when the result is NaN or infinite.
 */
package app.core;

import tcl.lang.TclException;

final class ExpCommand extends MathFunction {

    @Override
    final TclValue evaluate(Interp interp, TclObject[] argv) throws TclException {
        double res = Math.exp(ExprOperand.toDouble(interp, argv[0]));
        // Overflow is caught here as well; for example, exp(1000) yields positive infinity.
        if (Double.isNaN(res) || res == Double.NEGATIVE_INFINITY || res == Double.POSITIVE_INFINITY) {
            MathErrors.domainError(interp);
        }
        return new TclValue(res);
    }
}
