/*
 * Exposes the implementing source's size as an int.
 */
package app.core;

public abstract interface SizedSource
{
  public abstract int size();
}
