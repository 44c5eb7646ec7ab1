/*
 * Wraps a char array as a PasswordSource, routing it through CipherSession helpers when stored and
 * read.
 */
package app.core;

public final class CharPassword implements PasswordSource {
  private final char[] chars;

  public CharPassword(char[] chars) {
    this.chars = CipherSession.copyChars(chars);
  }
  
  @Override
  final
  public char[] getChars() {
    return CipherSession.cloneChars(chars);
  }
}
