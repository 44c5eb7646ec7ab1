package app.core;

import arc.http.Http;
import arc.http.HttpRequest;
import arc.network.ExIO;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

/**
 * Writes requests and opens replies on a connection: over HTTP a POST whose body is a DIME
 * message, over TCP/IP records with a 16-byte header (the layout TransferStreamReader reads).
 * Write failures become ExIO, so the caller may send the request again.
 */
public final class HttpTransport {

    /**
     * Data of a DIME record of unknown length is sent in chunks of at most this many bytes.
     */
    private static final int DIME_CHUNK_SIZE = 65536;

    private static String httpUrl = "/";

    public static void setHttpUrl(String path) {
        httpUrl = path;
    }

    /**
     * Sends the records as one HTTP POST. mode 2 is HTTPS, any other HTTP; through a proxy (viaProxy)
     * a plain HTTP request names the absolute URL and carries the proxy credentials. The route
     * argument is not used.
     */
    public static void sendRequest(String host, int port, int mode, boolean viaProxy, String proxyUser, String proxyPassword, String route, NetConnection connection, DimeRecordList records, Packet monitor, Condition2 abort) throws ExIO {
        try {
            long length = 0;
            for (Iterator it = records.iterator(); it.hasNext() && length != -1; ) {
                ContentStream cs = (ContentStream) it.next();
                length = lengthOf(cs) < 0 ? -1 : length + 12 + padded(typeBytes(cs).length) + padded(cs.length);
            }
            StringBuilder head = new StringBuilder();
            boolean absolute = viaProxy && mode != 2;
            head.append("POST ").append(absolute ? "http://" + host + ":" + port + httpUrl : httpUrl).append(" HTTP/1.1\r\n");
            head.append("Host: ").append(host).append(':').append(port).append("\r\n");
            head.append("Content-Type: application/dime\r\n");
            if (absolute && proxyUser != null) {
                String credentials = proxyUser + ":" + (proxyPassword == null ? "" : proxyPassword);
                head.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
            }
            head.append(length == -1 ? "Transfer-Encoding: chunked\r\n" : "Content-Length: " + length + "\r\n");
            head.append("\r\n");

            OutputStream out = open(connection, monitor, length);
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            OutputStream body = length == -1 ? new BufferedOutputStream(new ChunkedOutputStream(new Unclosed(out)), DIME_CHUNK_SIZE) : out;
            writeDime(body, records, abort);
            if (body != out) {
                body.close();
            }
            out.flush();
            if (monitor != null) {
                connection.close();
            }
        } catch (IOException e) {
            throw new ExIO(e);
        }
    }

    /**
     * Sends the records over TCP/IP: per record a 16-byte header (version 1, flags with bit 0 for
     * deflated data, the size or -1 for chunked data, the number of records that follow, the type
     * length), the UTF-8 type and the data.
     */
    public static void writeMessage(NetConnection connection, DimeRecordList records, Condition2 abort) throws ExIO {
        try {
            OutputStream out = open(connection, null, -1);
            byte[] header = new byte[16];
            int following = records.size();
            for (Iterator it = records.iterator(); it.hasNext(); ) {
                ContentStream cs = (ContentStream) it.next();
                following--;
                byte[] type = cs.name == null ? new byte[0] : cs.name.getBytes(StandardCharsets.UTF_8);
                ByteCodec.writeByte(header, 0, (byte) 1);
                ByteCodec.writeByte(header, 1, (byte) (cs.compression == 2 ? 1 : 0));
                long size = lengthOf(cs);
                ByteCodec.writeLong(header, 2, size);
                ByteCodec.writeInt(header, 10, following);
                ByteCodec.writeShort(header, 14, (short) type.length);
                out.write(header);
                out.write(type);
                if (size < 0) {
                    OutputStream chunked = new BufferedOutputStream(new ChunkedOutputStream2(new Unclosed(out)), DIME_CHUNK_SIZE);
                    cs.copyTo(chunked, abort);
                    chunked.close();
                } else {
                    cs.copyTo(out, abort);
                }
            }
            out.flush();
        } catch (IOException e) {
            throw new ExIO(e);
        }
    }

    /**
     * The reply of a TCP/IP request. Records are read as the caller asks for them.
     */
    public static DimeIterator createReader(InputStream in) throws SocketTimeoutException {
        return new TransferStreamReader(in);
    }

    /**
     * Reads the HTTP response head and returns the DIME records of its body. The reply is the last
     * on its connection when the server says "Connection: close".
     */
    public static DimeIterator readReply(InputStream in) throws ExIO, SocketTimeoutException {
        try {
            HttpRequest response = ProtocolVersion.parseResponse(new HttpLineReader(in));
            if (response == null) {
                throw new ExIO(new IOException("Connection closed by server"));
            }
            SeekableInputStream body = response.getBody();
            if (body == null) {
                throw new ExIO(new IOException("Server reply has no body"));
            }
            DimeIterator reply = new DimeReader(body);
            String connection = response.getHeader("Connection");
            if (connection != null && connection.equalsIgnoreCase("close")) {
                reply.setLast(true);
            }
            return reply;
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException || e instanceof ExIO || e instanceof Http.ExError || e instanceof Http.ExProxyAuthenticationRequired) {
                throw Utils.raiseException(e);
            }
            throw new ExIO(e);
        }
    }

    /**
     * The monitor watches the bytes written, length of them (-1: unknown).
     */
    private static OutputStream open(NetConnection connection, Packet monitor, long length) {
        if (monitor != null) {
            connection.send(monitor, length, true);
        }
        return connection.getOutputStream();
    }

    private static void writeDime(OutputStream out, DimeRecordList records, Condition2 abort) throws IOException {
        int count = records.size();
        int i = 0;
        for (Iterator it = records.iterator(); it.hasNext(); i++) {
            ContentStream cs = (ContentStream) it.next();
            byte[] type = typeBytes(cs);
            int flags = (i == 0 ? 0x04 : 0) | (i == count - 1 ? 0x02 : 0);
            if (lengthOf(cs) >= 0) {
                writeDimeHeader(out, flags, 1, type, cs.length);
                cs.copyTo(out, abort);
                pad(out, cs.length);
            } else {
                DimeChunks chunks = new DimeChunks(out, flags, type);
                cs.copyTo(chunks, abort);
                chunks.close();
            }
        }
    }

    /**
     * The length of the record's data, or -1 if it is only known once read (a counting stream
     * reports the bytes read so far as its length).
     */
    private static long lengthOf(ContentStream cs) throws IOException {
        SeekableInputStream in = cs.getStream();
        return in != null && in.remaining() == -1 ? -1 : cs.length;
    }

    private static byte[] typeBytes(ContentStream cs) {
        return cs.name == null ? new byte[0] : cs.name.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * flags: MB 0x04, ME 0x02, CF 0x01. typeT 1 is a media type, 0 unchanged (for chunks after the
     * first) and 3 unknown (a record without a type).
     */
    private static void writeDimeHeader(OutputStream out, int flags, int typeT, byte[] type, long length) throws IOException {
        if (type.length == 0 && typeT == 1) {
            typeT = 3;
        }
        byte[] header = new byte[12];
        header[0] = (byte) (0x08 | flags);
        header[1] = (byte) (typeT << 4);
        ByteCodec.writeShort(header, 6, (short) type.length);
        ByteCodec.writeInt(header, 8, length);
        out.write(header);
        out.write(type);
        pad(out, type.length);
    }

    private static long padded(long length) {
        return (length + 3) & ~3L;
    }

    private static void pad(OutputStream out, long length) throws IOException {
        for (long i = length; i < padded(length); i++) {
            out.write(0);
        }
    }

    /**
     * Writes what it is given as DIME chunks of one record: every chunk but the last has CF set;
     * only the first carries the type and MB, only the last ME.
     */
    private static final class DimeChunks extends OutputStream {
        private final OutputStream out;
        private final int flags;
        private final byte[] type;
        private final byte[] buffer = new byte[DIME_CHUNK_SIZE];
        private int count = 0;
        private boolean first = true;

        DimeChunks(OutputStream out, int flags, byte[] type) {
            this.out = out;
            this.flags = flags;
            this.type = type;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int offset, int length) throws IOException {
            while (length > 0) {
                if (count == buffer.length) {
                    emit(false);
                }
                int n = Math.min(length, buffer.length - count);
                System.arraycopy(b, offset, buffer, count, n);
                count += n;
                offset += n;
                length -= n;
            }
        }

        private void emit(boolean last) throws IOException {
            int f = (first ? flags & 0x04 : 0) | (last ? flags & 0x02 : 0x01);
            writeDimeHeader(out, f, first ? 1 : 0, first ? type : new byte[0], count);
            out.write(buffer, 0, count);
            pad(out, count);
            count = 0;
            first = false;
        }

        @Override
        public void close() throws IOException {
            emit(true);
        }
    }

    /**
     * Passes writes on but keeps the connection open when a framing stream over it is closed.
     */
    static final class Unclosed extends OutputStream {
        private final OutputStream out;

        Unclosed(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
        }

        @Override
        public void write(byte[] b, int offset, int length) throws IOException {
            if (length > 0) {
                out.write(b, offset, length);
            }
        }

        @Override
        public void close() throws IOException {
            out.flush();
        }
    }
}
