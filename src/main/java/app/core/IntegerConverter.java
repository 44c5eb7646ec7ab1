/*
 * Converter that parses text as a decimal int within the inclusive range [min, max] and returns it
 * boxed.
 */
package app.core;

public final class IntegerConverter implements Converter {

    private int min;
    private int max;

    public IntegerConverter(int min, int max) {
	this.min = min;
	this.max = max;
    }
    
    /**
     * A parse failure, including null or non-numeric text, and an out-of-range value are both
     * rethrown as a checked Exception naming the property. With min 0 and max 10, "10" is accepted
     * and "11" is rejected.
     */
    private Integer parseInteger(String propertyName, String text) {
	int i;
	try {
	    i = Integer.parseInt(text);
	} catch (Throwable t) {
	    // sneakyThrow always throws, so this throw statement is never reached; it only satisfies
	    // the compiler.
	    throw sneakyThrow(new Exception("Expected integer for: " + propertyName + ", found: " + text));
	}
	if (i < min || i > max) {
	    throw sneakyThrow(new Exception("Expected integer for: " + propertyName + ", in the range [" + min + "," + max + "] found: " + text));
	}
	return Integer.valueOf(i);
    }
    
    @Override
    public final Object convert(String propertyName, String text) {
	return parseInteger(propertyName, text);
    }

    // rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
