package app.core;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Addresses of this machine.
 */
public final class LocalAddress {

    public static InetAddress getLocalAddress() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }

    /**
     * True when the address is a loopback address or one of this machine's own; false for null.
     */
    public static boolean isLoopback(InetAddress address) throws SocketException {
        return address != null && (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null);
    }
}
