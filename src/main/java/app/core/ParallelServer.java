package app.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * Accepts transfer connections on the port, on all interfaces when address is null, and serves
 * each on its own thread, handing the streams and chunks to the sink. A null context means plain
 * TCP; a backlog of -1 the system default.
 */
public final class ParallelServer implements Service, Runnable {

	public ParallelServer(InetAddress address, int port, int backlog, SSLContext context, Config config, PacketSink sink) {
		this.address = address;
		this.port = port;
		this.backlog = backlog;
		this.context = context;
		this.sink = sink;
		this.bufferPool = new XdmCollectors(config.getBufferSize(), config.getBufferCount());
	}

	@Override
	public final void start4() {
		new Thread(this, "Network packet transmitter: server").start();
	}

	@Override
	public final synchronized void awaitReady() throws IOException {
		while (socket == null && error == null) {
			try {
				wait();
			} catch (InterruptedException ex) {
				throw new IOException(ex);
			}
		}
		if (error != null) {
			throw new IOException("Cannot listen on port " + port + ": " + error.getMessage(), error);
		}
	}

	@Override
	public final void run() {
		ServerSocket server;
		try {
			server = (context == null) ? new ServerSocket(port, backlog, address)
					: context.getServerSocketFactory().createServerSocket(port, backlog, address);
		} catch (Throwable t) {
			synchronized (this) {
				error = t;
				notifyAll();
			}
			return;
		}
		synchronized (this) {
			socket = server;
			notifyAll();
		}
		while (true) {
			try {
				final Socket connection = server.accept();
				connection.setTcpNoDelay(true);
				new Thread(() -> serve(connection), "Network packet transmitter: connection").start();
			} catch (IOException ex) {
				ex.printStackTrace();
				return;
			}
		}
	}

	private void serve(Socket connection) {
		try {
			new PacketProtocol(bufferPool).serve(new BufferedInputStream(connection.getInputStream()),
					new BufferedOutputStream(connection.getOutputStream()), null, sink);
		} catch (Throwable t) {
			System.out.println("Connection from " + connection.getRemoteSocketAddress() + " failed: " + t);
		} finally {
			try {
				connection.close();
			} catch (IOException ex) { }
		}
	}

	private final InetAddress address;
	private final int port;
	private final int backlog;
	private final SSLContext context;
	private final PacketSink sink;
	private final XdmCollectors bufferPool;
	private ServerSocket socket;
	private Throwable error;
}
