/*
 * String filter that accepts input equal to a stored value, optionally ignoring case.
 */
package app.core;

public final class StringMatcher implements StringFilter {

  private String value;
  private boolean caseSensitive;

  public StringMatcher(String s) {
    this(s, true);
  }
  
  public StringMatcher(String s, boolean caseSensitive) {
    this.value = s;
    this.caseSensitive = caseSensitive;
  }

  @Override
  public final boolean equals(Object o) {
    // Equality and hashCode use only the value, so matchers that differ only in case sensitivity
    // are equal.
    if (o instanceof StringMatcher) {
      return this.value.equals(((StringMatcher) o).value);
    }
    else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    return value == null ? 0 : value.hashCode();
  }
  
  @Override
  public final boolean matches(String s) {
    // The input must be non-null because equals is called on it; when case is ignored, "ABC"
    // matches "abc".
    if (caseSensitive) {
      return s.equals(value);
    }
    else {
      return s.equalsIgnoreCase(value);
    }
  }
  
  @Override
  public final String toString() {
    return value;
  }

} // end class
