/*
 * A memberless interface, used as the value type of ResourceProtocolRegistry.
 */
package app.core;

public interface ResourceProtocol {
  
}
