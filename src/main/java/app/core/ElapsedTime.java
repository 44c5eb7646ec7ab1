/*
 * Holds a duration as days, hours, minutes, seconds and milliseconds. fromMillis splits a
 * millisecond count into these fields and toMillis joins them back, so add sums two times by
 * converting both to milliseconds and splitting the total again. format writes hh:mm:ss.mmm, with
 * the day count in front only when it is above zero.
 */
package app.core;

import java.text.NumberFormat;

/**
 * Small class to represent an elapsed time.
 */
public final class ElapsedTime
{
  private ElapsedTime(int d, int h, int m, int s, int ms)
  {
    days = d;
    hours = h;
    minutes = m;
    seconds = s;
    millis = ms;
  }

  public String toString()
  {
    return format(true);
  }

  public String format(boolean include0dayWhenZero)
  {
    StringBuffer sbuf = new StringBuffer();

    if (days > 0) sbuf.append(days).append(" ");

    NumberFormat itimeFormat;
    (itimeFormat = NumberFormat.getIntegerInstance()).setMinimumIntegerDigits(2);

    sbuf.append(itimeFormat.format(hours)).append(":");
    sbuf.append(itimeFormat.format(minutes)).append(":");
    sbuf.append(itimeFormat.format(seconds)).append(".");
    itimeFormat.setMinimumIntegerDigits(3);
    sbuf.append(itimeFormat.format(millis));

    return sbuf.toString();
  }

  public static ElapsedTime fromMillis(long msecs)
  {
    // Each field is the quotient by its unit and the remainder carries down to the next, e.g.
    // 90061001 ms gives 1 day, 1 h, 1 min, 1 s and 1 ms.
    int days = (int) (msecs / 86400000L); long r = msecs - days * 86400000L;
    int hours = (int) (r / 3600000L); r -= hours * 3600000;
    int minutes = (int) (r / 60000L); r -= minutes * 60000;
    int seconds = (int) (r / 1000L); r -= seconds * 1000;
    return new ElapsedTime(days, hours, minutes, seconds, (int) r);
  }

  private long toMillis()
  {
    long millis = this.millis;
    millis += this.seconds * 1000;
    millis += this.minutes * 60000;
    millis += this.hours * 3600000;
    // The day product uses a long constant, so large day counts are multiplied in long arithmetic.
    millis += this.days * 86400000L;
    return millis;
  }

  public double toSeconds()
  {
    return toMillis() / 1000.0D;
  }

  public static ElapsedTime add(ElapsedTime t1, ElapsedTime t2)
  {
    // A null operand returns the other argument itself rather than a new object.
    if (t1 == null) return t2;
    if (t2 == null) return t1;
    return fromMillis(t1.toMillis() + t2.toMillis());
  }

  public int days, hours, minutes, seconds;
  private int millis;
}
