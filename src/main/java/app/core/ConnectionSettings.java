/*
 * Describes one server endpoint and resolves its host to a list of addresses on first demand,
 * keeping a per-address time stamp that callers use to mark addresses as blocked. resolveAddresses
 * fills addresses and the blockedUntil array together, and the index-based accessors and block
 * methods reach that shared state through synchronized methods. Addresses passed in at
 * construction skip the lookup, but blockedUntil stays unset until the first call that resolves.
 * Before then, block checks report false and setBlockedUntil does nothing. equals compares every
 * configuration field, and hashCode uses the host or, failing that, the first address.
 */
package app.core;

import arc.network.HostAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;

public final class ConnectionSettings
{
    // endpoint configuration
    public final String host;
    public final int port;
    public final boolean encrypted;

    // routing
    final String proxy;

    // transport behavior
    final boolean preferIpv6;
    final long timeout;

    // sockets
    final int sendBufferSize;
    final int receiveBufferSize;

    // local binding
    final int localPort;
    private final String bindAddress;

    // trust
    public final boolean verifyPeer;
    final KeyStoreIdentity timeoutPolicy;

    // address resolution
    private final int addressFamily;
    /**
     * Null until resolved; an empty list given to the constructor is stored as null so that
     * resolution still runs.
     */
    public List addresses;

    /**
     * Holds one entry per resolved address, matched to addresses by index; 0 means the address is
     * not blocked.
     */
    private long[] blockedUntil;
    Throwable lastError;

    public ConnectionSettings(List addresses, String host, int port, int addressFamily, boolean encrypted, String proxy, boolean isCompressed, boolean verifyCert, KeyStoreIdentity certCheck, long timeout) {
        // Buffer sizes of -1 mean unset, which is what hasSendBufferSize and hasReceiveBufferSize
        // test for.
        this(null, 0, addresses, host, port, addressFamily, encrypted, proxy, isCompressed, verifyCert, certCheck, timeout, -1, -1);
    }

    private ConnectionSettings(String bindAddress, int localPort, List addresses, String host, int port, int addressFamily, boolean encrypted, String proxy, boolean isCompressed, boolean verifyCert, KeyStoreIdentity certCheck, long timeout, int sndBufSize, int rcvBufSize) {
        super();
        // With no host but some addresses, the host name is taken from the first address;
        // InetAddress.getHostName may perform a reverse lookup here.
        if (host == null && addresses != null && !addresses.isEmpty()) {
            host = ((InetAddress) addresses.get(0)).getHostName();
        }

        this.host = host;
        this.addresses = ((addresses != null && addresses.isEmpty()) ? null : addresses);
        this.port = port;
        this.addressFamily = addressFamily;
        this.preferIpv6 = encrypted;
        this.proxy = proxy;
        this.encrypted = isCompressed;
        this.verifyPeer = verifyCert;
        this.timeoutPolicy = certCheck;
        this.timeout = timeout;

        this.bindAddress = null;
        this.localPort = 0;

        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
    }

    /**
     * Resolves lazily through getAddress; an index past the resolved count throws from the list's
     * get.
     */
    public final InetSocketAddress getSocketAddress(int index) throws HostAddress.ExHostUnknown {
        InetAddress address = getAddress(index);
        InetSocketAddress s = new InetSocketAddress(address, this.port);
        return s;
    }

    /**
     * Triggers resolution, unlike getResolvedCount, which only reports what is already held;
     * returns 0 when the lookup yields null.
     */
    public final synchronized int getAddressCount() throws HostAddress.ExHostUnknown {
        List resolutions = resolveAddresses();
        if (resolutions == null) {
            return 0;
        }
        return resolutions.size();
    }

    public final synchronized int getResolvedCount() {
        if (this.addresses == null) {
            return 0;
        }
        return this.addresses.size();
    }

    // Resolves the host on first use and sets up the per-address block times.

    private synchronized List resolveAddresses() throws HostAddress.ExHostUnknown {
        
        // Runs the lookup only while addresses is null, so later calls reuse the stored list.
        if (this.addresses == null) {
            this.addresses = HostAddress.resolve(this.addressFamily, this.host);
        }
        
        // the lookup may yield null when there are no resolutions
        if (this.addresses != null && this.blockedUntil == null) {
            this.blockedUntil = new long[this.addresses.size()];

            for (int i = 0; i < this.blockedUntil.length; i++) {
                this.blockedUntil[i] = 0;
            }
        }
        return this.addresses;

    }


    public final synchronized InetAddress getFirstAddress() throws HostAddress.ExHostUnknown {
        List resolutions = resolveAddresses();
        if (resolutions == null) return null;
        return (InetAddress) resolutions.get(0);
    }

    private synchronized InetAddress getAddress(int index) throws HostAddress.ExHostUnknown {
        List resolutions = resolveAddresses();
        if (resolutions == null) return null;
        return (InetAddress) resolutions.get(index);
    }

    /**
     * True once a nonzero time has been set for the index; clearBlock resets it to 0.
     */
    public final synchronized boolean isBlocked(int index) {
        if (this.blockedUntil == null) return false;
        return (this.blockedUntil[index] != 0);
    }

    /**
     * Compares the stored time with when. For example, a stored 5000 with when 6000 gives true,
     * and a stored 0 gives true for any positive when.
     */
    public final synchronized boolean isBlockedUntil(int index, long when) {
        if (this.blockedUntil == null) {
            return false;
        }
        return (this.blockedUntil[index] < when);
    }

    public final synchronized void setBlockedUntil(int index, long when) {
        if (this.blockedUntil == null) {
            return;
        }
        this.blockedUntil[index] = when;
    }

    /**
     * Also forgets lastError. blockedUntil must already have been created by a resolving call.
     */
    public final synchronized void clearBlock(int index) {
        this.blockedUntil[index] = 0;
        this.lastError = null;
    }

    /**
     * Shows the first address once resolved and the host before that, so the label can change
     * after the first lookup.
     */
    public final String getLabel() {
        if (this.addresses == null) {
            return this.host;
        }
        return this.addresses.get(0).toString();
    }

    public final InetAddress getBindAddress() throws UnknownHostException {
        return (this.bindAddress == null) ? null : InetAddress.getByName(this.bindAddress);
    }

    public final boolean hasSendBufferSize() {
        return (this.sendBufferSize != -1);
    }


    public final boolean hasReceiveBufferSize() {
        return (this.receiveBufferSize != -1);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ConnectionSettings) {
            ConnectionSettings other = (ConnectionSettings) o;
            // Every field takes part, including the addresses list, which changes from null to the
            // resolved list after lazy resolution.
            return (Utils.equalsNullSafe(this.addresses, other.addresses) && Utils.equalsNullSafe(this.host, other.host) && this.port == other.port && this.addressFamily == other.addressFamily && this.verifyPeer == other.verifyPeer && this.encrypted == other.encrypted && this.preferIpv6 == other.preferIpv6 && Utils.equalsNullSafe(this.proxy, other.proxy) && this.timeout == other.timeout && StringJoiner.equalsNullSafe(this.bindAddress, other.bindAddress) && this.localPort == other.localPort && this.sendBufferSize == other.sendBufferSize && this.receiveBufferSize == other.receiveBufferSize);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Equal settings share host and addresses, so hashing on the host, or on the first address
        // when host is null, stays consistent with equals.
        if (this.host == null) {
            if (this.addresses == null) {
                return 0;
            }
            return ((InetAddress) this.addresses.get(0)).hashCode();
        }
        return this.host.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder().append("[host=").append(this.host).append(", port=").append(this.port).append(", encrypted=").append(this.encrypted).append("]").toString();
    }
}
