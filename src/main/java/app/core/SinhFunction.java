/*
 * Math function computing hyperbolic sine as (e^x - e^-x) / 2.
 */
package app.core;

import tcl.lang.TclException;

final class SinhFunction extends MathFunction {
    
    @Override
    final TclValue apply(Interp interp, 
				TclObject[] args) 
	throws TclException {
	double x = ExprOperand.getDouble(interp,
					      args[0]);
	double v1 = Math.pow(Math.E, x);
	double v2 = Math.pow(Math.E, -x);
	// Both exponentials are checked, so a large x of either sign reports overflow.
	MathErrors.checkOverflow(interp, v1);
	MathErrors.checkOverflow(interp, v2);
	return new TclValue((v1 - v2)/2.0);
    }
}
