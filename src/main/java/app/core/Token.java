/*
 * A serializable lexical token with a kind, start position and text. The next field chains tokens
 * in sequence; toString returns the text.
 */
package app.core;

import java.io.Serializable;

public final class Token implements Serializable {
  public int kind;
  public int beginLine, beginColumn;
  public String image;

  public Token() { }

  private Token(int kind, String image) {
    this.kind = kind;
    this.image = image;
  }

  @Override
  public final String toString() { return image; }
  /**
   * Factory for a token with only kind and text set; its position fields stay 0.
   */
  public static Token create(int ofKind, String image)
  {
    return new Token(ofKind, image);
  }

  public Token next;

}
