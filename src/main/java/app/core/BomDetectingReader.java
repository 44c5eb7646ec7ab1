package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * This is a reader which detects a byte order mark at the start of a stream, drops it and returns the character data.
 * If there is no byte order mark, the given default encoding is used.
 */
public final class BomDetectingReader extends Reader
{
    private final Reader reader;
    private static byte[] UTF8_BOM = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
    private static byte[] UTF16BE_BOM = new byte[]{(byte) 0xFE, (byte) 0xFF};
    private static byte[] UTF16LE_BOM = new byte[]{(byte) 0xFF, (byte) 0xFE};
    private static byte[] UTF32BE_BOM = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF};
    private static byte[] UTF32LE_BOM = new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00};

    /**
     * Constructs a new reader for the given stream, defaulting to the given encoding
     * if the stream does not begin with a BOM.
     */
    public BomDetectingReader(InputStream ___inputStream, String ___defaultEncoding)
        throws IOException
    {
        // The pushback capacity of 4 matches the longest BOM, so every header byte can be returned
        // to the stream.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(___inputStream, 4);
        String encoding;
        byte[] bom = new byte[4];
        int unread, read;
        unread = 0;

        read = readHeader(pushbackInputStream, bom);
        if (read > 0)
        {
            // UTF-32 must be tested before UTF-16, because the UTF-32LE BOM starts with the same
            // FF FE bytes as the UTF-16LE BOM.
            if (startsWith(bom, read, UTF32BE_BOM))
            {
                encoding = "UTF-32BE";
            }
            else if (startsWith(bom, read, UTF32LE_BOM))
            {
                encoding = "UTF-32LE";
            }
            else if (startsWith(bom, read, UTF16BE_BOM))
            {
                encoding = "UTF-16BE";
                // Pushes back the bytes that followed the BOM inside the four-byte header. Here 2
                // bytes follow, for UTF-8 1 byte, and for UTF-32 none.
                unread = 2;
            }
            else if (startsWith(bom, read, UTF16LE_BOM))
            {
                encoding = "UTF-16LE";
                unread = 2;
            }
            else if (startsWith(bom, read, UTF8_BOM))
            {
                encoding = "UTF-8";
                unread = 1;
            }
            else
            {
                encoding = null;
                // With no BOM, every header byte is returned, so the default encoding decodes them
                // as content.
                pushbackInputStream.unread(bom, 0, read);
            }
            // A short header holds fewer bytes after the BOM than a full one.
            unread -= 4 - read;
            if (unread > 0)
            {
                // The pushed-back bytes are taken from just after the BOM in the buffer.
                pushbackInputStream.unread(bom, read - unread, unread);
            }
        }
        else
        {
            encoding = null;
        }
        if (encoding == null)
        {
            // The default encoding also applies when the stream is empty.
            encoding = ___defaultEncoding;
        }

        // InputStreamReader rejects an unknown encoding name with UnsupportedEncodingException.
        reader = new InputStreamReader(pushbackInputStream, encoding);
    }

    private static boolean startsWith(byte[] buffer, int length, byte[] prefix)
    {
        // A header shorter than the BOM cannot match it.
        if (length < prefix.length)
        {
            return false;
        }
        for (int i = 0; i < prefix.length; i++)
        {
            if (buffer[i] != prefix[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the boms
     */
    private static int readHeader(PushbackInputStream pushbackInputStream, byte[] data) throws IOException
    {
        int toread = 4;
        int bytesread = 0;
        int read;
        // Keeps reading until four bytes arrive or the stream ends, because a single read may
        // return fewer. Returns the count read, which is 0 for an empty stream.
        while (toread > 0 && ((read = pushbackInputStream.read(data, bytesread, toread)) != -1))
        {
            toread -= read;
            if (toread == 0)
            {
                break;
            }
            bytesread += read;
        }
        return 4 - toread;
    }

    /**
     * Closes the Reader
     */
    @Override
    public void close() throws IOException
    {
        reader.close();
    }

    /**
     * Reads from the Reader
     */
    @Override
    public int read(char[] chars, int offset, int parse) throws IOException
    {
        return this.reader.read(chars, offset, parse);
    }
}
