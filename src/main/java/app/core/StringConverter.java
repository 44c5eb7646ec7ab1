/*
 * Converter that returns the text unchanged, null included.
 */
package app.core;

public final class StringConverter implements Converter {

    
    @Override
    public final Object convert(String propertyName, String text) {
	return text;
    }
}
