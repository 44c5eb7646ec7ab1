package arc.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host name resolution for connections. A host whose connection failed can be blocked once: it may
 * be retried (after a fresh lookup) until it fails again within the block period.
 */
public final class HostAddress {

    /**
     * How long a failed host stays blocked, in milliseconds.
     */
    private static final long BLOCK_PERIOD = 60000L;

    private static final Map<String, Long> blocked = new HashMap<>();

    /**
     * Limits how long the JVM caches lookups, so a host that moved is found again.
     */
    public static void initialize() {
        Security.setProperty("networkaddress.cache.ttl", "30");
        Security.setProperty("networkaddress.cache.negative.ttl", "10");
        synchronized (blocked) {
            blocked.clear();
        }
    }

    public static InetAddress resolve(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    /**
     * All addresses of the host; family 4 or 6 keeps only that IP version, 0 keeps all.
     */
    public static List resolve(int family, String host) throws HostAddress.ExHostUnknown {
        try {
            List<InetAddress> result = new ArrayList<>();
            for (InetAddress a : InetAddress.getAllByName(host)) {
                if (family == 0 || (family == 4 && a instanceof Inet4Address) || (family == 6 && a instanceof Inet6Address)) {
                    result.add(a);
                }
            }
            return result.isEmpty() ? null : result;
        } catch (UnknownHostException e) {
            throw new HostAddress.ExHostUnknown(host, e);
        }
    }

    /**
     * True unless the host failed within the block period.
     */
    public static boolean canRetry(String host) {
        synchronized (blocked) {
            Long when = blocked.get(host);
            return when == null || System.currentTimeMillis() - when > BLOCK_PERIOD;
        }
    }

    public static void blockHost(String host) {
        synchronized (blocked) {
            blocked.put(host, System.currentTimeMillis());
        }
    }

    public static class ExHostUnknown extends UnknownHostException {
        public ExHostUnknown(String host, Throwable cause) {
            super("Unknown host: " + host);
            initCause(cause);
        }
    }
}
