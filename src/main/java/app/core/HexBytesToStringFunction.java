/*
 * Turns a byte array argument into an upper-case hexadecimal string with two characters per byte,
 * high nibble first. A null argument yields null. A non-array argument raises an exception, which
 * sneakyThrow rethrows unchecked so that evaluate needs no throws clause.
 */
package app.core;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

public final class HexBytesToStringFunction
extends NamedFunction {
    public static final FunctionDeclaration FACTORY = new HexBytesToStringFunctionFactory();

    public HexBytesToStringFunction(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        this.checkArgumentCount(1, 1);
    }

    @Override
    public Object evaluate() {
        byte[] src = null;
        int srcLength = 0;
        int i = 0;
        try {
            Object func0 = evaluateArgument(0);
            if (func0 == null) {
                return null;
            }
            if (!(func0 instanceof byte[])) {
                throw new Exception("Input is not a byte array.");
            }
            src = (byte[])func0;
            srcLength = src.length;
            byte[] bytes = src;
            if (bytes == null) {
                return null;
            }
            int bufSize = srcLength;
            // Capacity is the byte count, which is half the final length; the buffer grows as the
            // digits are appended.
            StringBuffer dst = new StringBuffer(bufSize);
            // An empty array skips the loop and returns an empty string.
            while (i < srcLength) {
                // Masking after the shift drops the sign-extended bits: byte 0xAB is -85, -85 >> 4
                // is -6, and -6 & 0xF is 10, the high digit.
                int v = src[i] >> 4 & 0xF;
                char dch = Utils.hexDigitChar((byte)v);
                v = src[i] & 0xF;
                char lch = Utils.hexDigitChar((byte)v);
                dst.append(dch);
                dst.append(lch);
                ++i;
            }
            // Upper-casing makes the output the same whatever letter case hexDigitChar returns.
            return dst.toString().toUpperCase();
        }
        catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
