package app.core;

/**
 *  Represents the properties used on a token.
 *  @see TokenReader
 */
public final
class TokenLimits
{
public int minLength;
public int maxLength;
public boolean allowNumeric;

public char separators[];

public
TokenLimits()
{
    // Defaults accept tokens of 1 to 60 characters and allow all-digit tokens, which skip the
    // length bounds.
    this.minLength = 1;
    this.maxLength = 60;
    this.allowNumeric = true;
    this.separators = null;
}

}
