/*
 * Math function that marks a delay as pending on the interpreter and stores its first argument,
 * truncated to a long, as that delay.
 */
package app.core;

import tcl.lang.TclException;

final class AfterCommand extends MathFunction {
    
    @Override
    final TclValue apply(Interp interp, TclObject[] args)
	    throws TclException {
	interp.afterPending = true;
	interp.afterDelay = (long)ExprOperand.getDouble(interp, args[0]);
	return ResultValue.of(interp);
    }
}
