/*
 * Collects written bytes in an array that grows on demand, and turns the collected bytes into text
 * using the public charset field, which starts as UTF-8. write adds bytes at count, grow copies
 * them into a larger array, and decode or toString read back the first count bytes. toString
 * returns the error message in place of text if decoding fails.
 */
package app.core;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class GrowableByteArrayOutputStream2 extends OutputStream
{
    private byte[] buffer;
    private int count;
    public String charset;

    public GrowableByteArrayOutputStream2()
    {
        buffer = new byte[32];
        count = 0;
        charset = "UTF-8";
    }

    public GrowableByteArrayOutputStream2(final int size)
    {
        // A size of -1 selects the default capacity of 32 bytes.
        if (size == -1)
        {
            buffer = new byte[32];
        }
        else
        {
            buffer = new byte[size];
        }
        count = 0;
        charset = "UTF-8";
    }

    @Override
    public final String toString()
    {
        try
        {
            return decode();
        }
        catch (Throwable ___e)
        {
            return ___e.getLocalizedMessage();
        }
    }

    public String decode() throws UnsupportedEncodingException
    {
        return new String(buffer, 0, count, charset);
    }

    @Override
    public void write(final int ___byte)
    {
        // Single-byte writes grow the array by a fixed 32 bytes whenever it is full.
        if (count == buffer.length)
        {
            grow(32);
        }

        buffer[count++] = (byte) ___byte;
    }

    @Override
    public void write(final byte[] bytes, final int offset, final int length)
    {
        final int newLength = count + length;

        // The array grows to exactly the needed size. For example, with 32 bytes of capacity, a
        // count of 30 and 5 new bytes, newLength is 35, so grow(3) yields 35.
        if (newLength >= buffer.length)
        {
            grow(newLength - buffer.length);
        }

        System.arraycopy(bytes, offset, buffer, count, length);

        count += length;
    }

    private void grow(final int amount)
    {
        final int growSize = buffer.length + amount;
        final byte[] newBuffer = new byte[growSize];

        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        buffer = newBuffer;
    }
}
