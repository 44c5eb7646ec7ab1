package app.core;

/**
 * Implementations decide what counts as a match. TrustRepository uses one to detect certificates
 * that are already stored.
 */
public interface Equivalence {
  /**
   * Checks if two objects are equivalent to each other.
   */
  public abstract boolean matches(Object o1, Object o2);
}
