/*
 * Marker interface joining AvtContext and ArgumentContext, adding no members of its own.
 */
package app.core;

public interface Value extends AvtContext, ArgumentContext {

}
