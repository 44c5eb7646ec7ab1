package app.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Only the option and timeout calls declare SocketException. The other methods declare no checked
 * exception.
 */
public interface NetConnection {
    InetAddress getAddress();

    int getLocalPort();

    int getOption(int optID) throws SocketException;

    int getPort();

    int setOption(int optID) throws SocketException;

    InputStream getInputStream();

    OutputStream getOutputStream();

    void send(Packet pkt, long ttl, boolean throwOnPktSend);

    void close();

    void flush();

    int setSoTimeout(int opt) throws SocketException;
}
