/*
 * Math function returning the sine of its first argument, taken as radians.
 */
package app.core;

import tcl.lang.TclException;

final class SinFunction extends MathFunction {
    
    @Override
    final TclValue apply(Interp interp, TclObject[] args)
	    throws TclException {
	return new TclValue(Math.sin(ExprOperand.getDouble(interp,
							      args[0])));
    }
}
