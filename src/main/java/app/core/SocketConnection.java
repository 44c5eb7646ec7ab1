package app.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Wraps a connected socket. Reads are buffered; writes pass through a buffer and then the progress
 * stream that sits over the socket output.
 */
public final class SocketConnection implements NetConnection {

    private InetAddress address;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private ProgressOutputStream writer;

    public SocketConnection(Socket socket, InetAddress address) throws IOException {
        this.socket = socket;
        this.address = address;
        this.inputStream = new BufferedInputStream(socket.getInputStream());
        this.writer = new ProgressOutputStream(socket.getOutputStream());
        // The buffered stream wraps writer, so bytes reach the progress stream only when the
        // buffer fills or is flushed.
        this.outputStream = new BufferedOutputStream(writer);
    }

    @Override
    public final InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public final InetAddress getAddress() {
        return address;
    }

    @Override
    public final OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public final void send(Packet packet, long offset, boolean endOfTransmission) {
        // todo figure out what the endOfTransmission parameter is for and implement it
        writer.listener = packet;
        // send writes nothing itself. It hands the packet and the byte count it watches for to the
        // writer and marks the writer with state 1. The writer counts all it has written on this
        // connection, so the transfer ends offset bytes on from there.
        writer.limit = writer.bytesWritten + offset;
        writer.state = 1;
    }

    @Override
    public final void close() {
        // state 2 means the packet needs no release
        if (writer.state != 2 && writer.listener != null) {
            writer.listener.release();
            writer.state = 0;
        }
        // The reference is dropped on both paths, so a second close cannot release the same packet
        // again.
        writer.listener = null;
    }

    @Override
    public final synchronized void flush() {
        try {
            // Nulling the field means only the first call closes the socket. Later calls do
            // nothing.
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Throwable thr) {
            // An IOException from close passes through unchanged even though no throws clause
            // declares it.
            throw rethrow(thr);
        }
    }

    @Override
    public final int setSoTimeout(int timeout) throws SocketException {
        // The previous timeout is returned so the caller can restore it afterwards.
        int old_timeout = socket.getSoTimeout();
        socket.setSoTimeout(timeout);
        return old_timeout;
    }

    @Override
    public final int setSendBufferSize(int size) throws SocketException {
        // Returns the size the socket actually applied, which the OS may round or cap, not the
        // requested size.
        socket.setSendBufferSize(size);
        return socket.getSendBufferSize();
    }

    @Override
    public final int setReceiveBufferSize(int size) throws SocketException {
        socket.setReceiveBufferSize(size);
        return socket.getReceiveBufferSize();
    }

    @Override
    public final int getSendBufferSize() {
        int size;
        try {
            size = socket.getSendBufferSize();
        } catch (SocketException e) {
            size = -1;
        }
        return size;
    }

    @Override
    public final int getReceiveBufferSize() {
        int size;
        try {
            size = socket.getReceiveBufferSize();
        } catch (SocketException e) {
            size = -1;
        }
        return size;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable is thrown as is. The return type only lets
        // callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
