/*
 * execute picks sendPing when the parallel flag is set and receivePing otherwise. Both wrap timed
 * calls, timedPing or timedRead, that append timing elements to the server's XML reply, and
 * toPingElement reshapes each reply into a ping element. With one thread, the session's socket
 * buffer size is changed for the run and restored in a finally block. With several threads,
 * sendPing duplicates the session for each PingWorker thread, splits the duration among them and
 * sums bytes and rate. The remoteOnly flag routes calls through PingService when the session's
 * client is a RemoteServer.
 */
package app.core;

import arc.mf.client.RemoteServer;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

// Measures ping calls on a server session, either sending or receiving, and reports the timings as XML.
public final class PingService2 implements PingOperation {
    /**
     * Passed to each call as its timeout argument. In the multi-threaded send path it is divided
     * evenly among the threads, and timedRead also uses it as the numerator of its rates.
     */
    private final long totalDuration;
    private boolean parallel;
    /**
     * A value of -1 leaves the session's buffer size alone.
     */
    private final int bufferSize;
    private final int threads;
    private final boolean remoteOnly;
    private int repeatCount;

    public PingService2(long totalDuration, boolean parallel, int bufferSize, int threads, boolean remoteOnly, int repeatCount) {
        this.totalDuration = totalDuration;
        this.parallel = parallel;
        this.bufferSize = bufferSize;
        this.threads = threads;
        this.remoteOnly = remoteOnly;
        this.repeatCount = repeatCount;        
    }

    // Sends pings: repeatedly on the given session with one thread, or once on each of several duplicated sessions running on their own threads.
    private XmlElement sendPing(ServerSession2 connection) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, IOException {
        // Captured before any change so the finally blocks can put it back; when the session
        // reports -1, the single-thread path skips restoring.
        int savedSize = connection.getSendBufferSize();

        if (this.threads == 1) {
            if (this.bufferSize != -1) {
                int newSize = connection.setSendBufferSize(this.bufferSize);
                // The session reports the size it actually applied, which can differ from the
                // request; the run continues after printing a warning.
                if (newSize != this.bufferSize) {
                    System.out.println(new StringBuilder().append("Warning: Send buffer size requested: ").append(this.bufferSize).append(", but set to: ").append(newSize).toString());
                }
            }

            try {
                // A single run returns the ping element directly, without the root wrapper or the
                // average.
                if (this.repeatCount == 1) {
                    return toPingElement(timedPing(connection, this.totalDuration, this.remoteOnly), true);
                }

                XmlElement root = new XmlElement("root");
                double avgUsec = 0.0;

                for (int i = 0; i < this.repeatCount; i++) {
                    XmlElement singleResult = timedPing(connection, this.totalDuration, this.remoteOnly);

                    // Averages the us attribute that timedPing added. Runs of 1000, 2000 and 3000
                    // us give 2000 us, 2 ms and 0.002 s. With repeatCount 0 the loop is skipped,
                    // and 0.0 divided by 0 gives NaN.
                    avgUsec += singleResult.getDouble("call-time/@us");
                    root.addChild(toPingElement(singleResult, true));
                }

                avgUsec /= this.repeatCount;
                double avgMsec = avgUsec / 1000.0;
                double avgSec = avgMsec / 1000.0;
                XmlElement avgResult = new XmlElement("avg-call-time", String.valueOf(avgSec));

                avgResult.addAttribute(new Attribute("us", String.valueOf(avgUsec)));
                avgResult.addAttribute(new Attribute("ms", String.valueOf(avgMsec)));
                avgResult.addAttribute(new Attribute("units", "seconds"));
                root.addChild(avgResult);

                return root;
            } finally {
                // Restores the buffer only if a size was requested and the original was known, and
                // does so even when a ping throws.
                if (savedSize != -1 && this.bufferSize != -1) {
                    connection.setSendBufferSize(savedSize);
                }
            }
        }

        // Uses integer division: 10000 over 4 threads gives 2500 per worker, and 10001 also gives
        // 2500. A thread count of 0 throws ArithmeticException here.
        long timeout = this.totalDuration / this.threads;
        List<ServerSession2> connections = new ArrayList<ServerSession2>(this.threads);
        try {
            List<PingWorker> workers = new ArrayList<PingWorker>(this.threads);
            for (int i = 0; i < this.threads; i++) {
                // Each worker gets its own duplicated session so the calls run concurrently, and
                // the session is added to connections so the finally block disconnects it.
                ServerSession2 conn = connection.duplicate(true);
                if (this.bufferSize != -1) {
                    conn.setSendBufferSize(this.bufferSize);
                }
                connections.add(conn);
                PingWorker worker = new PingWorker(conn, timeout, this.remoteOnly);
                workers.add(worker);
                Thread t = new Thread(worker);
                // The thread starts now, but PingWorker.run blocks until worker.start is called,
                // so no ping runs before the clock is read.
                t.start();
            }

            XmlElement allResults = new XmlElement("pings");
            allResults.addAttribute(new Attribute("nb-threads", String.valueOf(this.threads)));

            long totalBytes = 0L;

            // Taken before the workers are released, so the elapsed time spans from the first
            // release to the last collected result.
            long start = TimeUtil.policyTime();

            for (PingWorker worker : workers) {
                worker.start();
            }

            for (PingWorker worker : workers) {
                worker.start();
                // Waits on workers in creation order; awaitResult rethrows a worker's failure,
                // which leaves the loop and goes to the finally block.
                worker.awaitResult();
                XmlElement pingResult = worker.result;
                // Reads size/@bytes from each reply. In the multi-thread output, controller or
                // cluster-node stays an attribute of the ping element.
                totalBytes += pingResult.getLongAt("size/@bytes");
                allResults.addChild(toPingElement(pingResult, false));
            }

            long end = TimeUtil.policyTime();
            // The difference is treated as milliseconds, so 2500 becomes 2.5 seconds for the time
            // and rate elements.
            double msecs = (end - start);
            double secs = msecs / 1000.0;
            XmlElement sizeElement = new XmlElement("total", String.valueOf(totalBytes));
            sizeElement.addAttribute(new Attribute("units", "bytes"));
            allResults.addChild(sizeElement);
            XmlElement timeElement = new XmlElement("time", String.valueOf(secs));
            timeElement.addAttribute(new Attribute("units", "seconds"));
            allResults.addChild(timeElement);
            XmlElement rateElement = new XmlElement("rate", Double.valueOf(DataSizes.rateValue(totalBytes, secs)));
            rateElement.addAttribute(new Attribute("units", DataSizes.rateUnit(totalBytes, secs)));
            allResults.addChild(rateElement);

            return allResults;
        } finally {
            // Runs on success and on failure: each duplicated session gets the original buffer
            // size back when it is known, and is disconnected.
            for (ServerSession2 conn : connections) {
                if (savedSize != -1) {
                    conn.setSendBufferSize(savedSize);
                }
                conn.disconnect(false);
            }
        }
    }

    /**
     * Builds a ping element from a reply, where the controller attribute wins over cluster-node.
     * With copyChildren true, that attribute becomes a child element with the same local name and
     * formatted value; with false, it is added as an attribute. All child elements of the source,
     * including call-time, are then appended.
     */
    private static XmlElement toPingElement(XmlElement sourceElement, boolean copyChildren) {

        XmlElement destElement = new XmlElement("ping");

        Attribute attribute;
        if ((attribute = sourceElement.getAttribute("controller")) == null) {
            if ((attribute = sourceElement.getAttribute("cluster-node")) != null) {
                if (copyChildren) {
                    destElement.addChild(new XmlElement(attribute.localName, attribute.formatValue((AttributeContext) null)));
                } else {
                    destElement.addAttribute(attribute);
                }
            }
        } else if (copyChildren) {
            destElement.addChild(new XmlElement(attribute.localName, attribute.formatValue((AttributeContext) null)));
        } else {
            destElement.addAttribute(attribute);
        }

        destElement.addChildren(sourceElement.children);

        return destElement;
    }

    // Runs one ping and appends the measured call time to its result.
    static XmlElement timedPing(ServerSession2 connection, long timeout, boolean remoteOnly) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, IOException {
        // The clock covers the whole call, including the creation of PingService.
        long start = TimeUtil.nanoTime();
        XmlElement result;
        
        // PingService is used only when remoteOnly is set and the client is a RemoteServer;
        // otherwise the session pings directly.
        if (remoteOnly && connection.serverClient instanceof RemoteServer) {
            PingService pingOp = new PingService(connection);
            result = pingOp.ping(timeout);
        } else {
            result = connection.ping(timeout);
        }

        long end = TimeUtil.nanoTime();
        long interval = end - start;
        // For example, 2500000 ns gives 2500 us, 2.5 ms and 0.0025 s. The first three forms become
        // attributes, and the seconds value is the element text.
        double usecs = interval / 1000.0;
        double msecs = usecs / 1000.0;
        double secs = msecs / 1000.0;
        
        XmlElement callTimeElement = new XmlElement("call-time", String.valueOf(secs));
        callTimeElement.addAttribute(new Attribute("ns", String.valueOf(interval)));
        callTimeElement.addAttribute(new Attribute("us", String.valueOf(usecs)));
        callTimeElement.addAttribute(new Attribute("ms", String.valueOf(msecs)));
        callTimeElement.addAttribute(new Attribute("units", "seconds"));
        result.addChild(callTimeElement);

        return result;
    }

    // Receives pings repeatedly on the given session; only a single thread is supported.
    private XmlElement receivePing(ServerSession2 connection) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, SocketException {
        // Same shape as sendPing's single-thread path, but it works on the receive buffer and
        // calls timedRead.
        int savedSize = connection.getReceiveBufferSize();

        // Any thread count other than one falls through and returns null.
        if (this.threads == 1) {
            if (this.bufferSize != -1) {
                int newSize = connection.setReceiveBufferSize(this.bufferSize);
                if (newSize != this.bufferSize) {
                    System.out.println(new StringBuilder().append("Warning: Receive buffer size requested: ").append(this.bufferSize).append(", but set to: ").append(newSize).toString());
                }
            }

            try {
                if (this.repeatCount == 1) {
                    return toPingElement(timedRead(connection, this.totalDuration, this.remoteOnly), true);
                }
                XmlElement root = new XmlElement("root");
                double avgUsec = 0.0;

                for (int i = 0; i < this.repeatCount; i++) {
                    XmlElement singleResult = timedRead(connection, this.totalDuration, this.remoteOnly);

                    // Same averaging as sendPing, using the call-time us value that timedRead
                    // adds.
                    avgUsec += singleResult.getDouble("call-time/@us");
                    root.addChild(toPingElement(singleResult, true));
                }

                avgUsec /= this.repeatCount;
                double avgMsec = avgUsec / 1000.0;
                double avgSec = avgMsec / 1000.0;
                XmlElement avgResult = new XmlElement("avg-call-time", String.valueOf(avgSec));

                avgResult.addAttribute(new Attribute("us", String.valueOf(avgUsec)));
                avgResult.addAttribute(new Attribute("ms", String.valueOf(avgMsec)));
                avgResult.addAttribute(new Attribute("units", "seconds"));
                root.addChild(avgResult);

                return root;
            } finally {
                if (savedSize != -1 && this.bufferSize != -1) {
                    connection.setReceiveBufferSize(savedSize);
                }
            }
        }
        return null;
    }


    // Runs one receiving ping and appends the read time, transfer rates and call time to its result.
    private static XmlElement timedRead(ServerSession2 connection, long timeout, boolean remoteOnly) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        long start = TimeUtil.nanoTime();

        XmlElement result;
        if (remoteOnly && connection.serverClient instanceof RemoteServer) {
            PingService pingOp = new PingService(connection);
            result = pingOp.pingUnchecked(timeout);
        } else {
            result = connection.pingWithStream(timeout);
        }

        long end = TimeUtil.nanoTime();
        long interval = end - start;

        // When the server's stream-read-time is present, it is replaced by a read-time element in
        // milliseconds and two rate elements.
        XmlElement timeElement = result.findOrCreateNode("stream-read-time", false);
        if (timeElement != null) {
            result.removeChild(timeElement);
            
            long readTime = timeElement.getLongValue();
            // readTime is treated as milliseconds. A value of 0 makes the first rate below
            // Infinity, or NaN when timeout is also 0.
            double readTimeInSecs = readTime / 1000.0;

            XmlElement readTimeElement = new XmlElement("read-time", String.valueOf(readTime));
            readTimeElement.addAttribute(new Attribute("units", "milliseconds"));            
            result.addChild(readTimeElement);

            // Uses timeout as the byte count: 1000000 over a 500 ms read, which is 0.5 s, gives
            // 2000000.0 bytes/s.
            String timeInBytes = String.valueOf(timeout / readTimeInSecs);
            XmlElement readBytesRateElement = new XmlElement("rate", timeInBytes);
            readBytesRateElement.addAttribute(new Attribute("units", "bytes/s"));
            result.addChild(readBytesRateElement);
            
            // Adds a second rate for the same values, in the unit that DataSizes picks.
            XmlElement bytesPerSecRateElement = new XmlElement("rate", Double.valueOf(DataSizes.rateValue(timeout, readTimeInSecs)));
            bytesPerSecRateElement.addAttribute(new Attribute("units", DataSizes.rateUnit(timeout, readTimeInSecs)));
            result.addChild(bytesPerSecRateElement);
       }
       
        // Unlike timedPing, the call-time element here carries no ns attribute.
        double usecs = interval / 1000.0;
        double msecs = usecs / 1000.0;
        double secs = msecs / 1000.0;
        String time = String.valueOf(secs);

        XmlElement callTimeElement = new XmlElement("call-time", time);
        callTimeElement.addAttribute(new Attribute("us", String.valueOf(usecs)));
        callTimeElement.addAttribute(new Attribute("ms", String.valueOf(msecs)));
        callTimeElement.addAttribute(new Attribute("units", "seconds"));
        result.addChild(callTimeElement);

        return result;
    }

    @Override
    public final Object execute(ServerSession2 connection) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, IOException {
        if (this.parallel) {
            return sendPing(connection);
        }
        return receivePing(connection);
    }
}
