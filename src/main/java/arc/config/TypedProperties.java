/*
 * Declares a final, empty subclass of Properties.
 */
package arc.config;

public final class TypedProperties extends Properties {

}
