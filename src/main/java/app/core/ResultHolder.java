/*
 * A mutable success flag, starting false, that a callback sets and its caller reads.
 */
package app.core;

public final class ResultHolder {
  boolean success = false;
}
