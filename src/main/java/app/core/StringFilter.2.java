package app.core;

/**
 * Interface for an object that can selectively include/exclude string values.
 * 
 */
public interface StringFilter {
  
  /**
   * Returns true when the string is included.
   */
  public boolean matches(String s);
  
}
