/*
 * Reports whether the implementing object is ready.
 */
package app.core;

public abstract interface ReadyCheck
{
  public abstract boolean isReady();
}
