package app.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Requests whose content length is not known are sent in chunks: over HTTP as a chunked body of
 * chunked DIME records, over TCP/IP as int32-framed chunks; deflated content is flagged.
 */
class HttpTransportTest {

    ServerSocket listener;
    Socket client;
    Socket server;
    final byte[] data = new byte[200000];

    @BeforeEach
    void connect() throws Exception {
        new Random(1).nextBytes(this.data);
        this.listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        this.client = new Socket(InetAddress.getLoopbackAddress(), this.listener.getLocalPort());
        this.server = this.listener.accept();
    }

    @AfterEach
    void close() throws Exception {
        this.client.close();
        this.server.close();
        this.listener.close();
    }

    DimeRecordList request(int compression) throws Exception {
        DimeRecordList records = new DimeRecordList();
        records.add(new ContentStream(1, "text/xml", new StringInputStream("<request/>")));
        records.add(new ContentStream(1, "application/x-test", new CountingInputStream(new ByteArrayInputStream(this.data)), -1, compression));
        return records;
    }

    static byte[] read(ContentStream cs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = cs.getStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    void httpChunkedDime() throws Exception {
        HttpTransport.sendRequest("localhost", 80, 1, false, null, null, null, new SocketConnection(this.client, null), request(1), null, null);
        HttpLineReader head = new HttpLineReader(this.server.getInputStream());
        head.nextLine();
        assertEquals("POST / HTTP/1.1", head.readSecondToken().trim().replaceFirst("/\\S*", "/"));
        boolean chunked = false;
        while (head.nextLine()) {
            chunked |= head.readSecondToken().equalsIgnoreCase("Transfer-Encoding: chunked");
        }
        assertEquals(true, chunked);
        DimeReader reader = new DimeReader(new ChunkedInputStream(head.input));
        assertEquals("<request/>", new String(read(reader.next()), "UTF-8"));
        ContentStream content = reader.next();
        assertEquals("application/x-test", content.name);
        assertArrayEquals(this.data, read(content));
        assertNull(reader.next());
    }

    @Test
    void tcpChunkedAndDeflated() throws Exception {
        HttpTransport.writeMessage(new SocketConnection(this.client, null), request(2), null);
        TransferStreamReader reader = new TransferStreamReader(this.server.getInputStream());
        assertEquals("<request/>", new String(read(reader.next()), "UTF-8"));
        ContentStream content = reader.next();
        assertEquals("application/x-test", content.name);
        assertArrayEquals(this.data, read(content));
        assertNull(reader.next());
    }

    @Test
    void eachRequestOnAConnectionFinishesItsMonitorOnceAtItsEnd() throws Exception {
        new Thread(() -> {
            try {
                this.server.getInputStream().transferTo(OutputStream.nullOutputStream());
            } catch (Exception closed) {
            }
        }).start();
        List<Long> finishedAfter = new ArrayList<>();
        long[] sent = {0};
        Packet monitor = new Packet() {
            public boolean isAvailable() { return false; }
            public void reportStart(int id, long length) { sent[0] = 0; }
            public void reportProgress(long bytes) { sent[0] += bytes; }
            public void finish() { finishedAfter.add(sent[0]); }
        };
        SocketConnection connection = new SocketConnection(this.client, null);
        for (int i = 0; i < 2; i++) {
            DimeRecordList records = new DimeRecordList();
            records.add(new ContentStream(1, "application/x-test", new FillInputStream(this.data.length)));
            HttpTransport.sendRequest("localhost", 80, 1, false, null, null, null, connection, records, monitor, null);
        }
        assertEquals(2, finishedAfter.size());
        assertTrue(finishedAfter.get(1) >= this.data.length, finishedAfter.toString());
    }
}
