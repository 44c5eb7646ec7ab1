/*
 * Contract for turning a named property's text into an object value.
 */
package app.core;

public interface Converter {
    
    public abstract Object convert (String propertyName, String text);
}
