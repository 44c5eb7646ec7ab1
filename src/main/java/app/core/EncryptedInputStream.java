package app.core;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Processes input as an encrypted stream.
 */
public final class EncryptedInputStream extends DecryptingInputStream {
    
    /**
     * Set to null by closeSource, so reads after closing are not supported.
     */
    private InputStream input;

    // encryption parameters for the stream
    private int algorithm;
    private int version;

    // data is in length-prefixed chunks
    private boolean unbounded;
    private boolean headerRead;
    private boolean needsChunkHeader;
    /**
     * Never used for sizing as its initial value: readHeader sets needsChunkHeader, so the first
     * unbounded read replaces it with a real chunk length.
     */
    private int chunkRemaining = Integer.MAX_VALUE;
    private int bytesRead;
    private long totalLength;
    private byte[] buffer2;
    
    /**
     * Creates a new EncryptedInputStream instance.
     * 
     * @param input the underlying stream to read from
     * @param password the password bytes to use for decryption
     */
    public EncryptedInputStream(InputStream input, byte[] password) {
        super(password);
        this.input = input;
        this.needsChunkHeader = false;
        this.headerRead = false;
        // Sized for the fixed 42-byte header. It is reused for the 2-byte check size, the
        // encrypted check block (grown only if larger) and each 4-byte chunk length.
        this.buffer2 = new byte[42]; // the header is this size
    }
    
    @Override
    public final long getSourceLength() throws IOException {
        // Forces the header to be parsed. The result is -1 when the header stores an unknown
        // length.
        readHeader();
        
        return totalLength;
    }
    
    /**
     * Idempotent. Reads the header and the cipher params, checks the password against the
     * encrypted magic number, then sets up the cipher. Every raw read calls this first.
     */
    private void readHeader()  throws IOException {
        if (headerRead) {
            // nothing to do
            return;
        }
        
        // Read the header now
        CipherSession.readFully(input, buffer2, 0, 42/*header size*/);

        // Check the magic number
        long magic = ByteUtil.readLong(buffer2, 0);
        // Checked before any other field, so input in another format fails before the version or
        // lengths are trusted.
        if (magic != 401515510636L) {
            throw new IOException("Not an encrypted data source - invalid magic number");
        }
        
        this.version = ByteUtil.readInt(buffer2, 8);
        // Only versions 1 and 2 are accepted.
        if (version <= 0 || version > 2) {
            throw new IOException("Unsupported encryption stream version: " + version);
        }
        
        // Header is:
        //   00 Magic number
        //   08 Version #
        //   28 Original file length (-1 := unknown)
        //   36 Algorithm
        //   40 Cipher params length
        // followed by the cipher params and the encrypted magic number check
        
        // Version 1 and streams of unknown length are read in chunks
        this.totalLength = ByteUtil.readLong(buffer2, 28);
        // For example, version 2 with length 1000 is read straight through, while version 1 is
        // always chunked, even when the length is known.
        this.unbounded = (version == 1) || (totalLength == -1);
        
        this.algorithm = ByteUtil.readInt(buffer2, 36);
        
        // Get the cipher params
        byte[] params = null;
        // Unsigned, 0 to 65535. Zero leaves params null.
        int paramsLen = ByteUtil.readUnsignedShort(buffer2, 40);
        if (paramsLen > 0) {
            params = new byte[paramsLen];
            CipherSession.readFully(input, params);
        }
        
        // Now, read the encrypted magic number
        byte[] password = getPassword();
        if (password == null) {
            throw new IOException("Decryption password is not known");
        }
        
        try {
            Cipher cipher = StreamCipher.createCipherFromKey(algorithm, Cipher.DECRYPT_MODE, password, params);
            
            // The check block has a 2-byte unsigned length prefix. A wrong password fails in
            // doFinal or in the magic comparison below.
            CipherSession.readFully(input, buffer2, 0, 2);
            int size = ByteUtil.readUnsignedShort(buffer2, 0);
            if (buffer2.length < size) buffer2 = new byte[size];
            CipherSession.readFully(input, buffer2, 0, size);
            byte[] chunk = cipher.doFinal(buffer2, 0, size);
            long encryptedMagic = ByteUtil.readLong(chunk, 0);
            if (magic != encryptedMagic) {
                throw new IOException("Decryption failed - cannot match magic number with password.");
            }
        } catch (Throwable t) {
            throw new IOException(t);
        }

        // Runs only after the password has been verified.
        initCipher(algorithm, params);
        
        // Makes the first unbounded read consume a chunk length prefix.
        this.needsChunkHeader = true;
        this.headerRead = true;
    }
    
    /**
     * @see app.core.DecryptingInputStream#readRaw(byte[])
     */
    @Override
    public final int readRaw(byte[] dst) throws IOException {
        readHeader();
        
        if (unbounded) {
            // Chunk framing is a 4-byte length followed by that many bytes. A length of -1 ends
            // the stream.
            if (needsChunkHeader) {
                // 04 -- Length of raw data chunk
                //   [raw data]
                CipherSession.readFully(input, buffer2, 0, 4);
                chunkRemaining = ByteUtil.readInt(buffer2, 0);
                needsChunkHeader = false;
            }
            
            if (chunkRemaining == -1) {
                // End of stream
                return chunkRemaining;
            }
        }
    
        int len;
        // Unbounded reads never cross a chunk boundary. With dst of 4096 and chunkRemaining of
        // 100, only 100 bytes are requested.
        int nBytes = !unbounded ? dst.length : ((dst.length < chunkRemaining)? dst.length : chunkRemaining);
        
        len = input.read(dst, 0, nBytes);
        // A result of 0 or -1 is returned without touching the chunk or byte counters.
        if (len == -1 || len == 0) {
            return len;
        }
        
        if (unbounded) {
            chunkRemaining -= len;
            if (chunkRemaining == 0) {
                needsChunkHeader = true; // expect a chunk header on the next call
            }
        }
        
        bytesRead += len;

        return len;
    }
    
    @Override
    public final void closeSource() {
        try {
            if (input != null) {
                try {
                    input.close();
                } finally {
                    // Cleared even if close throws, so a second call does nothing.
                    input = null;
                }
            }
        } catch (Throwable t) {
            // closeSource declares no checked exceptions, so a close failure is rethrown
            // unchecked.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
