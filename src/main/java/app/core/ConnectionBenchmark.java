/*
 * Opens a number of TCP connections to one address one after another, applying the requested
 * socket options and printing each connection's settings. It then starts one SendWorker thread per
 * connection and waits for each worker in turn before closing its socket.
 */
package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConnectionBenchmark {

	/**
	 * Type-of-service bits that are combined, giving traffic class 0x18 when throughput is
	 * requested.
	 */
	private static int tosThroughput = 0x8;
	private static int tosLowDelay = 0x10;

	/**
	 * Runs a transfer test between two end-points.
	 */
	public static long runTransferTest(InetAddress address, int port, InetAddress source, int sendBufSize,
			boolean noDelay, boolean throughput, int ioBufferSize, int count, long totalBytes) throws IOException {
		List sockets = new ArrayList();
		long start = System.currentTimeMillis();

		for (int i = 0; i < count; i++) {
			Socket socket = new Socket();

			// explicitly bind the client to a specific source address
			if (source != null) {
				// Port 0 lets the system pick a free local port on the given source address.
				socket.bind(new InetSocketAddress(source, 0));
			}

			// explicitly set the send buffer size
			if (sendBufSize != -1) {
				// A value of -1 keeps the system default; the size is set before connect.
				socket.setSendBufferSize(sendBufSize);
			}

			long connectStart = System.currentTimeMillis();
			socket.connect(new InetSocketAddress(address, port));

			// explicitly set TCP_NODELAY if requested
			if (noDelay) {
				socket.setTcpNoDelay(true);
			}

			// explicitly set traffic class if requested
			if (throughput) {
				socket.setTrafficClass(tosThroughput | tosLowDelay);
			}

			// The reported connect time also includes setting TCP_NODELAY and the traffic class.
			long connectEnd = System.currentTimeMillis();
			long connectTime = connectEnd - connectStart;

			System.out.println("[" + i + "]" + ": " + "connected to "
							+ socket.getRemoteSocketAddress() + ", "+ "connect-time=" + ElapsedTime.fromMillis(connectTime) + ", "
							+ "io-buffer-size=" + DataSizes.formatBytes(ioBufferSize) + ", "
							+ "tcp-send-buffer-size=" + DataSizes.formatBytes(socket.getSendBufferSize()) + ", "
							+ "tcp-no-delay=" + socket.getTcpNoDelay() + ", "
							+ "tcp-traffic-class=" + socket.getTrafficClass());

			SendWorker worker = new SendWorker(socket, ioBufferSize, totalBytes);
			sockets.add(worker);
		}

		long testStart = TimeUtil.policyTime();
		Iterator scan = sockets.iterator();
		while (scan.hasNext()) {
			SendWorker worker = (SendWorker) scan.next();

			// All senders are started before any is awaited, so the transfers run in parallel.
			Thread sender = new Thread(worker, "sender");
			sender.start();
		}

		// Workers are awaited in list order; an error rethrown by awaitCompletion leaves this loop
		// at that worker.
		scan = sockets.iterator();
		while (scan.hasNext()) {
			SendWorker worker = (SendWorker) scan.next();
			worker.awaitCompletion();

			worker.socket.close();
		}

		return testStart - start;
	}
}
