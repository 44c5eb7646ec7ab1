package app.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Only the buffer size setters and the timeout call declare SocketException. The other methods declare no checked
 * exception.
 */
public interface NetConnection {
    InetAddress getAddress();

    int getSendBufferSize();

    int setSendBufferSize(int size) throws SocketException;

    int getReceiveBufferSize();

    int setReceiveBufferSize(int size) throws SocketException;

    InputStream getInputStream();

    OutputStream getOutputStream();

    void send(Packet pkt, long ttl, boolean throwOnPktSend);

    void close();

    void flush();

    int setSoTimeout(int opt) throws SocketException;
}
