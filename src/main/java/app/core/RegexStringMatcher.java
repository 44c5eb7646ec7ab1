/*
 * String filter that accepts a string only when the whole string matches the stored regular
 * expression.
 */
package app.core;

import java.util.regex.Pattern;

public final class RegexStringMatcher implements StringFilter {

  private Pattern pattern;
  
  public RegexStringMatcher(Pattern pattern) {
    this.pattern = pattern;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof RegexStringMatcher) {
      return this.pattern.equals(((RegexStringMatcher) o).pattern);
    }
    else {
      return false;
    }
  }
  
  @Override
  public final boolean matches(String s) {
    // matches requires the entire input to match, so pattern "ab" rejects "abc", unlike find.
    return pattern.matcher(s).matches();
  }
  
  @Override
  public final String toString() {
    return pattern.toString();
  }
  
}
