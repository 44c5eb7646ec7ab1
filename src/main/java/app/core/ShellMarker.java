/*
 * Empty marker interface; it carries only a type.
 */
package app.core;

public interface ShellMarker {
}
