/*
 * Encodes a string to UTF-8 once, in the constructor, and serves those bytes from an index that
 * only moves forward. If encoding fails, the error is logged and data stays null, so reads return
 * 0 or -1 and remaining and length report 0. The one-argument constructor delegates to the
 * two-argument one with a dummy byte.
 */
package app.core;

import java.io.UnsupportedEncodingException;

/**
 * A seekable input stream which reads the UTF-8 bytes of a string.
 */
public final class StringInputStream extends SeekableInputStream
{
    private byte[] data;
    private int position;

    public StringInputStream(final String string)
    {
        this(string, (byte) 0);
    }

    public StringInputStream(final String string, byte ___dummy)
    {
        try
        {
            data = string.getBytes("UTF-8");
            position = 0;
        }
        catch (UnsupportedEncodingException ___e)
        {
            ErrorLog.logError("Converting string of length " + string.length() + " to UTF-8", ___e);
        }
        catch (Throwable ___e)
        {
            final String msg =
                "Converting string of length " + string.length() + " to UTF-8."
                + " First part of string is: " + StringJoiner.abbreviate(string, 10000);
            ErrorLog.logError(msg, ___e);
            // Other failures are logged with up to 10000 chars of the string before being passed
            // on as unchecked.
            Utils.toUnchecked(new Exception(msg, ___e));
        }
    }

    @Override
    public int read(final byte[] bytes, final int offset, final int length)
    {
        if (data == null)
        {
            return 0;
        }

        final int availableBytes = data.length - position;
        int bytesToCopy = length;

        // Returns -1 only when the request exceeds what is left and nothing is left. At the end, a
        // request for 0 bytes returns 0. For example, with 5 bytes, position 3 and a request of
        // 10, only 2 bytes are copied.
        if (bytesToCopy > availableBytes)
        {
            if (availableBytes == 0)
            {
                return -1;
            }
            bytesToCopy = availableBytes;
        }

        System.arraycopy(data, position, bytes, offset, bytesToCopy);

        position += bytesToCopy;

        return bytesToCopy;
    }

    @Override
    public int read()
    {
        if (data == null)
        {
            return -1;
        }
        if (position == data.length)
        {
            return -1;
        }
        // The mask returns 0 to 255, so byte values above 127 are not mistaken for -1.
        return data[position++] & 0xFF;
    }

    @Override
    public long remaining()
    {
        if (data == null)
        {
            return 0L;
        }
        return data.length - position;
    }

    @Override
    public long length()
    {
        if (data == null)
        {
            return 0L;
        }
        return data.length;
    }
}
