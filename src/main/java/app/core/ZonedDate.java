/*
 * A Date that carries its own precision flags and an optional zone, so toString renders it with
 * the matching DateType helper.
 */
package app.core;

import java.util.Date;
import java.util.TimeZone;

public final class ZonedDate extends java.util.Date {

  public ZonedDate(Date d) {
    super(d.getTime());
    this.zone = null;
  }

  /**
   * withSeconds matters only when withTime is true.
   */
  public ZonedDate(long epoch, boolean withTime, boolean withSeconds, boolean withMillis, TimeZone zone) {
    super(epoch);
    this.withTime = withTime;
    this.withSeconds = withSeconds;
    this.withMillis = withMillis;
    this.zone = zone;
  }

  @Override
  public final String toString() {
    // A null zone falls back to TimeZoneHolder.current(); the Date-copying constructor leaves the
    // zone null and keeps date, time and seconds.
    return format(this.zone != null ? this.zone : TimeZoneHolder.current(), this.withMillis);
  }

  /**
   * The tz and withMillis arguments take the place of the instance's zone and millisecond flag,
   * which DateType.format2 relies on.
   */
  public final String format(TimeZone tz, boolean withMillis) {
    if (this.withTime) {
      if (this.withSeconds) {
        return DateType.formatDateTime(this, tz, withMillis);
      } else {
        return DateType.formatDateMinutes(this, tz);
      }
    } else {
      return DateType.formatDateOnly(this, tz);
    }
  }

  private boolean withTime = true;
  private boolean withSeconds = true;
  private boolean withMillis = false;
  private TimeZone zone = null;

}
