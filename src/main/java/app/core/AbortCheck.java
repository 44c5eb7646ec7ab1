/*
 * Reports whether work should stop; the checksum loop throws AbortedException once this returns
 * true.
 */
package app.core;

public interface AbortCheck {

  boolean isAborted();
  
}
