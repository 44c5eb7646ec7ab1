/*
 * Marker interface with no methods; ProcessControl declares a field of this type.
 */
package app.core;

public interface ExitHook {

}
