/*
 * Math function returning the square root of its first argument; negative input yields NaN.
 */
package app.core;

import tcl.lang.TclException;

final class SqrtFunction extends MathFunction {
    
    @Override
    final TclValue apply(Interp interp, TclObject[] args) 
	    throws TclException {
	return new TclValue(Math.sqrt(ExprOperand.getDouble(interp, args[0])));
    }
}
