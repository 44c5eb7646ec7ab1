/*
 * Abstract OutputSink base adding only a public no-argument constructor; concrete subclasses
 * supply the sink behaviour.
 */
package app.core;

public abstract class AbstractContentHandler implements OutputSink {
  public AbstractContentHandler() {
  }
}
