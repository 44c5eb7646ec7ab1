/*
 * Channel backed by a TCP socket, which is either connected out to a host or wrapped around an
 * already accepted connection. Both constructors register a fresh "sock" channel name. Input and
 * output streams come directly from the socket. close() shuts the channel down and then the
 * socket, and it closes the socket even when the channel close fails.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import tcl.lang.TclException;

final public class TclSocketChannel extends Channel {

	// socket connection 
	private Socket socket;
	
	/**
	 * Async mode is rejected before any lookup. An empty myaddr means no local address is bound.
	 * Host name failures surface as TclException, while a connect failure propagates as
	 * IOException.
	 */
	public TclSocketChannel (Interp interp, int mode, String myaddr, 
									int myport, boolean async, String host, int port) 
										throws IOException, TclException {
		
        InetAddress addr = null;
        if (async) {
            throw new TclException(interp,
                    "Asynchronous socket connection not currently implemented");
        }

        if (!myaddr.equals("")) {
            try {
                addr = InetAddress.getByName(myaddr);
            } catch (UnknownHostException e) {
                throw new TclException(interp, "host unknown: " + myaddr);
            }
        }

        InetAddress destAddr;	
        try {
            destAddr = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new TclException(interp, "host unknown: " + host);
        }

        // read/write
        this.mode = 4;
		
        // A local bind happens only when both a local address and a non-zero local port are given.
        // A myaddr with myport 0 connects without any local binding.
        if (addr == null || myport == 0)
            socket = new Socket(destAddr, port);
        else
            socket = new Socket(destAddr, port, addr, myport);

		// connection channel name
        setName(ChannelRegistry.newChannelName(interp,"sock"));
	}
	
	/**
	 * Wraps a socket that is already connected, so no host lookup or connect happens here.
	 */
	public TclSocketChannel (Interp interp, Socket sock) {
		
		// read/write
		mode = 4;
		
		socket = sock;
				
		setName(ChannelRegistry.newChannelName(interp,"sock"));
	}

	
	/**
	 * Close the socket.
	 */
	@Override
	final void close() {
		// The inner finally closes the socket even when super.close() throws. Any Throwable from
		// either close is then rethrown unchecked, because close() declares no exceptions.
		try {
		    try {
			super.close();
		    } finally {
			socket.close();
		    }
		} catch (Throwable t) {
		    throw sneakyThrow(t);
		}
	}
	
	/**
	 * Get the input stream from the socket.
	 */
	@Override
	protected final InputStream getInputStream() throws IOException {
		// Each call asks the socket for its stream, so failures such as a closed socket appear as
		// IOException.
		return socket.getInputStream();
	}

	/**
	 * Get the output stream from the socket.
	 */
	@Override
	protected final OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	// rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
