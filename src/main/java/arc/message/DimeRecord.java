/*
 * Streams the payload of one DIME record from a DataInputStream, joining a chunked record into one
 * continuous payload. The constructor parses the first header. read copies payload bytes, and at
 * the end of each chunk it skips padding to a four-byte boundary and parses the next header when
 * the chunk flag was set. recordLength and bytesRead carry the position between calls. close and
 * skipAll discard what is left, so the underlying stream ends up just past the record.
 */
package arc.message;

import app.core.SeekableInputStream;
import app.core.Utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class DimeRecord extends SeekableInputStream {
    /**
     * Type text of the latest header, or null when that header's type length is zero.
     */
    public String type;
    public boolean messageBegin;
    public boolean messageEnd;
    /**
     * Payload length of the current chunk, as given in its header. It is set to 0 once the chunk
     * and its padding are consumed, and read sets it to -1 when an unchunked chunk runs out.
     */
    public long recordLength;
    public int typeT;
    private DataInputStream input;
    /**
     * Chunk flag of the latest header; when set, another header follows this chunk's payload.
     */
    private boolean chunked;
    private long bytesRead;

    /**
     * Parses the first header at once. An empty stream therefore fails here with EOFException, and
     * a bad header fails with IOException or ExInvalidDIMEFormat.
     */
    public DimeRecord(DataInputStream input) throws DimeRecord.ExInvalidDIMEFormat, IOException {
        this.input = input;
        this.readHeader();
    }

    @Override
    public final String getName3() {
        return this.type;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        try {
            // -1 marks the record as finished, so every later call returns -1.
            if(this.recordLength == -1L) {
                return -1;
            } else {
                int remaining = length;
                int total = 0;

                while(true) {
                    while(remaining > 0) {
                        if(this.recordLength == 0L) {
                            // Without the chunk flag the record is over. Bytes already copied in
                            // this call are returned first, and the next call gets -1.
                            if(!this.chunked) {
                                this.recordLength = -1L;
                                if(total > 0) {
                                    return total;
                                }

                                return -1;
                            }

                            // Continue with the next chunk of the record.
                            try {
                                this.readHeader();
                            } catch (IOException e) {
                                // IOExceptions, ExInvalidDIMEFormat included, pass through
                                // unchanged; other throwables are wrapped, keeping only their
                                // message.
                                throw e;
                            } catch (Throwable e) {
                                throw new IOException(e.getMessage());
                            }
                        }

                        int count = remaining;
                        // Clamps the copy to what is left of the chunk. For example, a length of
                        // 10 with 8 bytes read and 5 requested gives a count of 2.
                        if(this.bytesRead + (long)remaining > this.recordLength) {
                            count = (int)(this.recordLength - this.bytesRead);
                        }

                        int toRead = count;

                        int read;
                        // The underlying read may return fewer bytes than asked, so this loops.
                        // offset keeps advancing, so a later chunk's bytes land after an earlier
                        // chunk's in the buffer.
                        while(toRead > 0) {
                            if((read = this.input.read(buffer, offset, toRead)) == -1) {
                                throw new EOFException("End of data input stream reached while reading DIME record. Attempting to read " + toRead + " byte(s). Current position is " + this.bytesRead + " in a record of length " + this.recordLength);
                            }

                            toRead -= read;
                            offset += read;
                        }

                        this.bytesRead += (long)count;
                        remaining -= count;
                        total += count;
                        // At the end of a chunk its padding is skipped and recordLength is zeroed.
                        // The next pass or call then parses the next header or ends the record.
                        if(this.bytesRead == this.recordLength) {
                            try {
                                this.skipPadding(this.recordLength);
                                this.recordLength = 0L;
                            } catch (Throwable e) {
                                throw new IOException(e.getMessage());
                            }
                        }
                    }

                    return total;
                }
            }
        } catch (Throwable t) {
            // Checked exceptions leave through sneakyThrow without being declared by read.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final int read() {
        byte[] buffer = new byte[1];
        int value = this.read(buffer, 0, 1);
        if(value == -1) {
            return -1;
        } else {
            value = buffer[0];
            // Maps the sign-extended byte into 0 to 255; for example, byte -1 becomes 255.
            return value < 0?value + 256:value;
        }
    }

    @Override
    public final void close() {
        try {
            try {
                // Discards the rest of the record, later chunks included, so the underlying stream
                // is left after it; that stream itself is not closed here.
                this.skipAll();
            } catch (IOException e) {
                throw e;
            } catch (Throwable e) {
                throw new IOException(e.getMessage());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void skipAll() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        while(true) {
            // Stops once the current chunk is spent and no chunk follows, which also covers the -1
            // state that read leaves.
            if(!this.chunked && this.recordLength <= 0L) {
                return;
            }

            long toSkip;
            if(this.recordLength > 0L) {
                toSkip = this.recordLength - this.bytesRead;

                while(true) {
                    if(toSkip <= 0L) {
                        break;
                    }

                    try {
                        long skipped = this.input.skip(toSkip);
                        // skip may return 0 before the end of the stream, so one byte is read
                        // instead. End of stream, or any error, ends the skipping without an
                        // exception.
                        if(skipped <= 0L) {
                            if(this.input.read() == -1) {
                                break;
                            }
                            skipped = 1L;
                        }
                        toSkip -= skipped;
                    } catch (Throwable e) {
                        break;
                    }
                }

                this.skipPadding(this.recordLength);
                this.recordLength = 0L;
            }

            // A set chunk flag means another header follows; parsing it resets recordLength, and
            // the loop goes on.
            if(this.chunked) {
                this.readHeader();
            }
        }
    }

    @Override
    public final long remaining() {
        // Reports recordLength as stored: the current chunk's declared length, 0 between chunks,
        // or -1 after the end, rather than the bytes left after bytesRead.
        return this.recordLength;
    }

    @Override
    public final long length() {
        return -1L;
    }

    private void readHeader() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        int flags;
        if((flags = this.input.read()) == -1) {
            this.recordLength = 0L;
            this.chunked = false;
            throw new EOFException("Unexpected end of stream");
        }

        // Upper five bits hold the version, the lower three the begin, end and chunk flags.
        int version;
        // For example, flags 0x0D give version 1 with begin set, end clear and chunk set.
        if((version = (flags & 0xf8) >> 3) != 1) {
            throw new IOException("DIME version 1 supported. Cannot read DIME version " + version);
        }

        this.messageBegin = (flags & 4) != 0;
        this.messageEnd = (flags & 2) != 0;
        this.chunked = (flags & 1) != 0;

        int typeFlags;
        if((typeFlags = this.input.read()) == -1) {
            throw new IOException("Unexpected end of stream");
        }

        // TYPE_T sits in the upper nibble of the second byte, so 0x10 gives 1; the lower nibble is
        // ignored, and values above 4 are rejected.
        this.typeT = (typeFlags & 240) >> 4;
        switch (this.typeT) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
                this.type = null;
                break;
            case 4:
                this.type = null;
                break;
            default:
                throw new DimeRecord.ExInvalidDIMEFormat("Invalid (reserved) TYPE_T: " + this.typeT);
        }

        int optionsLength = Utils.readUnsignedShort(this.input);
        int idLength = Utils.readUnsignedShort(this.input);
        int typeLength = Utils.readUnsignedShort(this.input);
        this.recordLength = Utils.readUnsignedInt(this.input);
        if(optionsLength > 0) {
            // Options and their padding are skipped together; for example, 5 bytes of options
            // means 8 bytes skipped.
            this.input.skipBytes(optionsLength + padding((long)optionsLength));
        }

        if(idLength > 0) {
            byte[] idBytes = new byte[idLength];
            try {
                this.input.readFully(idBytes);
            } catch (EOFException e) {
                throw new IOException("Could not read id");
            }

            // The id is read but not kept.
            new String(idBytes);
            // The id is followed by padding to four bytes; a 6-byte id has 2.
            this.skipPadding((long)idLength);
        }

        if(typeLength == 0) {
            if(this.typeT != 3) {
                this.type = null;
            }
        } else {
            if(this.typeT == 3) {
                throw new DimeRecord.ExInvalidDIMEFormat("TYPE_LENGTH must be zero if the TYPE_T is set to 0x3 (Unknown)");
            }

            if(this.typeT == 4) {
                throw new DimeRecord.ExInvalidDIMEFormat("TYPE_LENGTH must be zero if the TYPE_T is set to 0x4 (None)");
            }

            byte[] typeBytes = new byte[typeLength];
            try {
                this.input.readFully(typeBytes);
            } catch (EOFException e) {
                throw new IOException("Could not read type");
            }
            this.type = new String(typeBytes);
            this.skipPadding((long)typeLength);
        }

        this.bytesRead = 0L;
    }

    // Number of bytes needed to pad the given length to a multiple of four.
    private static int padding(long length) {
        int remainder = (int)(length % 4L);
        // For example, length 10 gives remainder 2 and so 2 padding bytes; a multiple of four
        // gives 0.
        return remainder > 0?4 - remainder:remainder;
    }

    private void skipPadding(long length) {
        // A zero length has no padding. Short skips fall back to single-byte reads, and end of
        // stream or any error stops without an exception.
        if(length != 0L) {
            int toSkip = padding(length);

            do {
                try {
                    if(toSkip <= 0) {
                        return;
                    }

                    long skipped = this.input.skip((long)toSkip);
                    if(skipped <= 0L) {
                        if(this.input.read() == -1) {
                            return;
                        }
                        skipped = 1L;
                    }
                    toSkip = (int)((long)toSkip - skipped);
                } catch (Throwable e) {
                    return;
                }
            } while(true);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape methods that do not declare it; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * The stream does not hold a valid DIME record.
     */
    public static class ExInvalidDIMEFormat extends IOException {
        public ExInvalidDIMEFormat(String message) {
            super(message);
        }
    }
}
