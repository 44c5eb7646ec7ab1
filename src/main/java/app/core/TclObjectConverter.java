/*
 * Converter that parses the text with BooleanType.parseBooleanStrict.
 */
package app.core;

public final class TclObjectConverter implements Converter {

    
    @Override
    public final Object convert(String propertyName, String text) {
	return BooleanType.parseBooleanStrict(text);
    }
}
