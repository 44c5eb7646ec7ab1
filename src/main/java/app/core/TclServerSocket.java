package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import tcl.lang.TclException;
import tcl.lang.TclPosixException;

final public class TclServerSocket extends Channel {
	
	// interp for callback
	private Interp interp;
	
	// tcl callback
	private TclObject acceptCallback;
	
	// accept thread
	private AcceptThread acceptThread;
	
	// wrapped server socket
	private ServerSocket serverSocket;
	
	// create a connection handler and start
	/**
	 * Creates a listening socket channel.
	 * @param interp interpreter for callback
	 * @param host local address to bind to, empty for any
	 * @param port	local port to listen on
	 * @param callback Tcl route to invoke
	 */
	public TclServerSocket(Interp interp, String host, int port, 
							TclObject callback) throws TclException {
		// An empty host leaves addr null, which binds the listener on all local addresses.
		InetAddress addr = null;
        if (!host.equals("")) {
            try {
		        addr = InetAddress.getByName(host);
	        } catch (UnknownHostException e) {
		        throw new TclException(interp, "host unkown: " + host);
            }
        }
		
		// listening socket
		mode = 16;
		
		// tcl callback
		acceptCallback = callback;
		
		this.interp = interp;
		
		try {
		    // A backlog of 0 lets the platform choose its default queue length when binding to a
		    // specific address.
		    if (addr == null)
			serverSocket = new ServerSocket(port);
		    else
			serverSocket = new ServerSocket(port, 0, addr);
		} catch (IOException e) {
		    throw new TclException(interp,e.getMessage());
		}
		
		// The thread is created only after the socket is open, so a bind failure throws before any
		// thread exists.
		acceptThread = new AcceptThread(serverSocket, this);
		
		// get channel name
		setName(ChannelRegistry.newChannelName(interp,"sock"));
	
		// Started last, so connections are accepted only once every earlier step has succeeded.
		acceptThread.start();	
	}
	
	
	/**
	 * Callback for accepting new connections on this
	 * port.  Executed from the AcceptThread.
	 */
	final synchronized void acceptConnection(Socket socket) {
		// channel for new connection
		TclSocketChannel newChannel = null;

		// create a new socket channel for connection
		try {
			// Runs on the accept thread; synchronized so accepted connections are handled one at a
			// time.
			newChannel = new TclSocketChannel(interp,socket);
		
			// register new channel
			ChannelRegistry.register(interp,newChannel);
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		// callback event for connection
		SocketEventHandler eventHandler =  
			new SocketEventHandler(interp,acceptCallback,
					newChannel.getChannelName(),
					socket.getInetAddress().getHostAddress(),
					socket.getPort());
		
		// The callback is queued rather than evaluated here; it runs when the interpreter's
		// notifier processes the event.
		interp.notifier.queueEvent(eventHandler, 0);
	}
	

	/**
	 * Close the channel
	 */
	@Override
	final void close() {
		// Any Throwable, checked ones included, leaves close() undeclared through sneakyThrow.
		try {
			// stop accepting connections
			acceptThread.running = false;
			super.close();
			// close underlying server socket
			serverSocket.close();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/*
	 * Must override seek - unsupported
	 */
	@Override
	final void seek(Interp interp, long offset, int origin) 
	                throws TclPosixException {
		// Seeking a listening socket always fails, with an error naming the channel.
		throw new TclPosixException(interp,13,true,
				"error during seek on \"" + getChannelName() + "\"");		
	}
	
	/**
	 * Shouldn't be called - override abstract in Channel
	 */
	@Override
	protected final InputStream getInputStream() {
		// A listening socket carries no bytes, so it has no streams.
		throw new RuntimeException("should never be called");
	}
	
	@Override
	protected final OutputStream getOutputStream() {
		throw new RuntimeException("should never be called");
	}

	// rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
