/*
 * Keeps one process-wide ResourcePool per target, created lazily from the factory, config and
 * handler stored by init, which must run first. closeAll closes and forgets every pool. newSession
 * builds a ParallelServer from its own arguments, without that state.
 */
package app.core;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public final class ConnectionRegistry {
	
	public static ResourcePool createPool(NameKey target) {
		if (factory == null) {
			throw new AssertionError("The parallel network I/O client must first be initialized");
		}
		// The lookup and the insert happen under one lock, so concurrent callers for the same
		// target share a single pool.
		synchronized (clients) {
			ResourcePool pool = clients.get(target);
			if (pool == null) {
				pool = new ResourcePool(factory, target, config, handler);
				clients.put(target, pool);
			}
			return pool;
		}
	}

	public static void init(StreamHandlerFactory factory, Config config, PacketSink handler) {
		ConnectionRegistry.factory = factory;
		ConnectionRegistry.config = config;
		ConnectionRegistry.handler = handler;
	}

	public static synchronized void closeAll() {
		synchronized (clients) {
			for (ResourcePool client : clients.values()) {
				client.close();
			}
			clients.clear();
		}
	}
	
	public static Service newSession(InetAddress address, int port, Config config, PacketSink handler) {
		return new ParallelServer(address, port, -1, null, config, handler);
	}

	private static Map<NameKey, ResourcePool> clients = new HashMap<>();
	private static StreamHandlerFactory factory;
	private static Config config;
	private static PacketSink handler;
}
