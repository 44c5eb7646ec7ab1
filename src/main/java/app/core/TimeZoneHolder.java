/*
 * Returns the calling thread's time zone from a thread-local, or the JVM default when none is set.
 */
package app.core;

import java.util.TimeZone;

public final class TimeZoneHolder {

  private static ThreadLocal zones = new ThreadLocal();
  
  public final static TimeZone current() {
    TimeZone current = (TimeZone) zones.get();
    if (current == null) {
      return TimeZone.getDefault();
    }
    else {
      return current;
    }
  }
}
