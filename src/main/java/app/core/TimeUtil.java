/*
 * Static time helpers. They read a monotonic millisecond clock derived from System.nanoTime, the
 * JVM uptime from the runtime MXBean, and a "policy time" taken from a static Policy's size.
 */
package app.core;

import arc.file.vfs.scan.policy.Policy;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;

public final class TimeUtil {
	
	private static Sizeable scanPolicy;
	private static RuntimeMXBean runtimeBean;

	static {
		scanPolicy = new Policy();
		runtimeBean = ManagementFactory.getRuntimeMXBean();
	}

	
	public static Date currentDate() {
		return new Date(TimeUtil.policyTime());
	}
	
	/**
	 * Returns scanPolicy.getSize(); currentDate() turns this value into a Date.
	 */
	public static long policyTime() {
		return scanPolicy.getSize();
	}
	
	/**
	 * Derived from nanoTime, so the value is monotonic but not wall-clock time; only differences
	 * between two calls are meaningful.
	 */
	public static long currentMillis() {
		return System.nanoTime() / 1000000L;
	}
	
	
	/**
	 * startMS must come from currentMillis() for the difference to be meaningful.
	 */
	public static long elapsedMillis(long startMS) {
		final long currentMS = currentMillis();
		return (currentMS - startMS);
	}
	
	public static long nanoTime() {
		return System.nanoTime();
	}
	
	public static long uptime() {
        	return runtimeBean.getUptime();
    	}
}
