/*
 * Splits a Reader's text into tokens one at a time, held in token, where null means the input is
 * used up. The constructor reads the first token at once. hasNext reads the next one only when
 * pending has been set, and it treats any read error as the end of input. readToken repeats until
 * a token passes the TokenLimits length and numeric checks or the input ends.
 */
package app.core;

import java.io.IOException;
import java.io.Reader;

/**
 *  Splits the text of a Reader into tokens.
 */
public final
class TokenReader
{

/**
 * The defaults allow 1 to 60 characters, allow numeric tokens and set no separators.
 */
private TokenLimits limits = new TokenLimits();

boolean pending;

private Reader reader = null;

String token;

public
TokenReader()
{
    this.reader = null;
}

public
TokenReader( Reader reader )
   throws IOException
{
    this.reader = reader;
    if( reader == null )
    {
        this.token = null;
    }
    else
    {
        readToken(false);
    }
    // Cleared after the first read so that hasNext reports that token without reading past it.
    pending = false;
}

public final boolean
hasNext()
{
    if( pending == true )
    {
        pending = false;
        try
        {
            readToken(false);
        }
        catch( Throwable e )
        {
            // Any failure while reading is reported as having no more tokens.
            return false;
        }
    }

    if( token == null )
    {
        return false;
    }
    else
    {
        return true;
    }
}

void
readToken(boolean raw)
    throws IOException
{
    /*
     *  Keep looping until the token read passes the length and
     *  numeric limits, or the input ends.
     */
    boolean canContinue = true;

    while( canContinue == true )
    {
        token = null;

        /*
         *  First skip characters that are not letters or digits
         */

        boolean looksNumeric = true;
        int ch;

        while( true )
        {
            ch = reader.read();
            if( ch == -1 )
            {
                return;
            }
            // Leading characters are always tested in non-raw mode, so even a raw token must start
            // with a letter or digit.
            if( isTokenChar(ch,false) == true )
            {
                break;
            }
        }

        StringBuffer buf = new StringBuffer( 128 );

        /*
         *  Now read until we find a character that ends the token.
         */
        boolean seenDash = false;

        while( true )
        {
            // looksNumeric stays true only while every appended character is a digit.
            if( Character.isDigit( (char) ch ) == false )
            {
                looksNumeric = false;
            }
            buf.append( (char) ch );
            ch = reader.read();

            if( ch == -1 )
            {
                canContinue = false;
                break;
            }

            // A single dash joins parts, so well-known stays one token; a doubled dash ends it, so
            // a--b yields a, with the first dash removed.
            if( raw == false && ch == '-' )
            {
                if( seenDash == false )
                {
                    seenDash = true;
                    continue;
                }
                else
                {
                    buf.deleteCharAt( buf.length() - 1 ); // remove
                                                          // the
                                                          // previous
                                                          // trailing
                                                          // dash
                    break;
                }
            }
            else if( raw == false && ch == '.' )
            {
                // A dot continues the token only while every character so far is a digit, so 3.14
                // stays one token; the dot then clears looksNumeric, so a second dot ends it.
                if( looksNumeric == true )
                {
                    continue;
                }
            }
            else if( isTokenChar(ch,raw) == true )
            {
                seenDash = false;
                continue;
            }
            else if( raw == false && seenDash == true )
            {
                buf.deleteCharAt( buf.length() - 1 ); // remove
                                                      // the
                                                      // previous
                                                      // trailing
                                                      // dash
                break;
            }
            // The character that ends the token has already been read and is not kept.
            break; // found an invalid token char
        }
        token = buf.toString();
        // Raw tokens always pass. All-digit tokens skip the length check but need allowNumeric,
        // and other tokens must fit minLength to maxLength, so with the defaults a 61-letter word
        // is dropped and the next token is read.
        if( ( raw == true || looksNumeric == true ||
           ( token.length() >= limits.minLength &&
            token.length() <= limits.maxLength  ) ) &&
          ( raw == true || looksNumeric == false ||
            limits.allowNumeric  )
        )
        {
            canContinue = false;
        }
        else if( canContinue == false )
        {
            token = null;
        }
    }
}

private boolean
isTokenChar(int ch, boolean raw)
  // Returns true if the character is a valid token character, false if not.
{
    if( raw == true )
    {
        if( ch == '\r' || ch == '\n' )
        {
            return false;
        }
        return true;
    }

    // Raw mode accepts everything except CR and LF, so a raw token runs to the end of its line.
    return Character.isLetterOrDigit((char)ch);
}
}
