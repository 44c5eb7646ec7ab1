/*
 * Defines a date value type that turns text or epoch milliseconds into Date objects, checks input,
 * rewrites symbolic inputs into a fixed display form, and formats Date values back to text. The
 * instance flags fuzziness, withSeconds and withMillis together pick the pattern: dd-MMM-yyyy
 * alone when fuzziness is not YES, otherwise a time part down to minutes, seconds or milliseconds.
 * isValid calls convert, which calls convertWithContext, so isValid is true exactly when that
 * conversion yields a non-null Date without throwing. The static formatting helpers are also
 * called by ZonedDate, and the static initializer fills the two description strings that describe
 * returns.
 */
package app.core;

import arc.dtype.Fuzzy;
import arc.utils.DateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateType extends ValueType {

  /**
   * Decides between date-only and date-and-time patterns: only Fuzzy.YES gives a time part in
   * createFormat and format2, and the value is also handed to DateTime.parseFuzzy when text is
   * parsed.
   */
  private Fuzzy fuzziness;
  private boolean withSeconds = true;       // Date and time, with seconds
  /**
   * Read only when fuzziness is YES and withSeconds is true; then the pattern gains the .SSS
   * millisecond part.
   */
  private boolean withMillis = false;

  private static DateType defaultType;
  /**
   * Filled once by the static initializer; describe returns the short text for Fuzzy.NO and the
   * long text for YES, MAYBE and UNKNOWN.
   */
  private static String shortDescription;
  private static String longDescription;

  /**
   * Defaults to Fuzzy.YES, so a plain DateType formats with date, time and seconds.
   */
  public DateType() {
    this(Fuzzy.YES);
  }

  public DateType(Fuzzy fuzziness) {
    this.fuzziness = fuzziness;
  }

  private void setFuzziness(boolean fuzziness) {
    this.fuzziness = Fuzzy.of(fuzziness);
  }

  /**
   * Two date types match only when their fuzziness and both precision flags agree.
   */
  @Override
  public final boolean isSameType(ValueType e) {
    if (!super.isSameType(e))
      return false;
    DateType other = (DateType) e;
    if (!fuzziness.equals(other.fuzziness))
      return false;
    if (withSeconds != other.withSeconds)
      return false;
    if (withMillis != other.withMillis)
      return false;
    if (!StringJoiner.equalsNullSafe(null, null))
      return false;
    if (!StringJoiner.equalsNullSafe(null, null))
      return false;
    return true;
  }

  /**
   * Any Throwable from conversion, including a parse failure, counts as invalid rather than
   * propagating.
   */
  @Override
  public final boolean isValid(String s) {
    if (s == null)
      return false;
    try {
      Date d = (Date) convert(s);
      if (d != null)
        return true;
      else
        return false;
    } catch (Throwable e) {
      return false;
    }
  }

  @Override
  public final Object convert(Object o) {
    return convertWithContext(o, null);
  }

  /**
   * A Date passes through unchanged, ZonedDate included. Otherwise the text form is used: text
   * that Utils.isInteger accepts, such as "86400000", is read as epoch milliseconds and gives new
   * Date(86400000), one day after the epoch.
   */
  @Override
  public final Object convertWithContext(Object o, String zoneStr) {
    if (o instanceof Date)
      return o;
    else {
      String s = o.toString();
      if (Utils.isInteger(s)) {
        try {
          // If the digits exceed the long range, Long.parseLong throws NumberFormatException and
          // it is rethrown unchanged.
          long epoch = Long.parseLong(s);
          return new Date(epoch);
        } catch (Throwable e) {
          throw e;
        }
      } else {
        // Text is parsed in the given zone, else the zone from TimeZoneHolder, else the JVM default.
        TimeZone zone = zoneStr != null ? TimeZone.getTimeZone(zoneStr) : TimeZoneHolder.current();
        if (zone == null)
          zone = TimeZone.getDefault();
        // The instance's fuzziness and withSeconds steer parsing; the final argument is fixed at
        // false.
        return DateTime.parseFuzzy(s, zone, this.fuzziness, this.withSeconds, false);
      }
    }
  }

  /**
   * Rewrites input into this type's display pattern so equal moments read the same; null comes
   * back as null, and text that DateTime.parseDefault cannot turn into a Date comes back
   * unchanged.
   */
  @Override
  public final String canonicalize(String s) {
    if (s == null)
      return s;
    else {
      SimpleDateFormat f;
      // Keywords match case-insensitively: "NOW" gives the current time in this type's own
      // pattern, while "today" always uses the date-only pattern whatever the fuzziness.
      if (s.equalsIgnoreCase("now")) {
        f = createFormat();
        return f.format(TimeUtil.currentDate());
      } else if (s.equalsIgnoreCase("today")) {
        f = new SimpleDateFormat("dd-MMM-yyyy", LocaleHolder.current());
        return f.format(TimeUtil.currentDate());
      } else if (s.equalsIgnoreCase("epoch")) {
        // Gives new Date(0) at seconds precision in the JVM default zone, regardless of this
        // type's fuzziness.
        return epochString();
      } else {
        // Parsed with a null second argument, unlike convertWithContext, which supplies a zone and
        // fuzziness.
        Date d = DateTime.parseDefault(s, null);
        if (d != null) {
          f = createFormat();
          return f.format(d);
        } else
          return s;
      }
    }
  }

  /**
   * Example: fuzziness YES, withSeconds true, withMillis false gives "dd-MMM-yyyy HH:mm:ss"; any
   * other fuzziness drops the time. A new SimpleDateFormat is built on each call because that
   * class keeps mutable state.
   */
  private SimpleDateFormat createFormat() {
    String formatStr;
    if (fuzziness.isYes()) {
      if (withSeconds) {
        if (withMillis)
          formatStr = "dd-MMM-yyyy HH:mm:ss.SSS";
        else
          formatStr = "dd-MMM-yyyy HH:mm:ss";
      } else {
        formatStr = "dd-MMM-yyyy HH:mm";
      }
    } else {
      formatStr = "dd-MMM-yyyy";
    }
    return new SimpleDateFormat(formatStr, LocaleHolder.current());
  }

  /**
   * Formats instant 0 in the JVM default zone, so the text depends on that zone; under UTC in an
   * English locale it reads 01-Jan-1970 00:00:00.
   */
  private static String epochString() {
    SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleHolder.current());
    return f.format(new Date(0));
  }

  /**
   * parseDate and parseDateInDefaultZone behave identically: both pass the text to DateTime.parse
   * with the JVM default zone and ignore TimeZoneHolder.
   */
  public static Date parseDate(String s) {
    TimeZone zone = TimeZone.getDefault();
    return DateTime.parse(s, zone);
  }

  public static Date parseDateInDefaultZone(String s) {
    TimeZone zone = TimeZone.getDefault();
    return DateTime.parse(s, zone);
  }

  /**
   * The default branch also returns the short text, so any other Fuzzy constant is described as
   * date-only.
   */
  @Override
  public final String describe() {
    switch (this.fuzziness) {
      case NO:
        return shortDescription;
      case YES:
      case MAYBE:
      case UNKNOWN:
        return longDescription;
      default:
        return shortDescription;
    }
  }

  @Override
  public final Class getValueClass() {
    return Date.class;
  }

  @Override
  public final int getTypeCode() {
    return 4;
  }

  @Override
  public final String getTypeName() {
    return "date";
  }

  /**
   * The zone is the JVM default because none is set on the formatter.
   */
  public static String formatDate(Date date, Locale locale) {
    if (date == null)
      return null;
    else {
      if (locale == null)
        locale = LocaleHolder.current();
      DateFormat dft = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", locale);
      return dft.format(date);
    }
  }

  /**
   * A null zone leaves the formatter on the JVM default zone.
   */
  public static String formatDateMinutes(Date date, TimeZone zone) {
    DateFormat dft = new SimpleDateFormat("dd-MMM-yyyy HH:mm", LocaleHolder.current());
    if (zone != null)
      dft.setTimeZone(zone);
    return dft.format(date);
  }

  /**
   * ZonedDate.format calls this for values that carry seconds; withMillis adds the .SSS part.
   */
  public static String formatDateTime(Date date, TimeZone zone, boolean withMillis) {
    SimpleDateFormat dft;
    if (withMillis)
      dft = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", LocaleHolder.current());
    else
      dft = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleHolder.current());
    if (zone != null)
      dft.setTimeZone(zone);
    return dft.format(date);
  }

  /**
   * Unlike the other helpers, the zone is applied without a null check.
   */
  public static String formatDateOnly(Date date, TimeZone zone) {
    SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", LocaleHolder.current());
    f.setTimeZone(zone);
    return f.format(date);
  }

  /**
   * Null-tolerant wrapper used by format2 and by the static initializer.
   */
  private static String formatWith(DateFormat fmt, Date date) {
    if (date == null)
      return null;
    else
      return fmt.format(date);
  }

  /**
   * Strings pass through as already formatted. Other values must be Date: a ZonedDate keeps its
   * own precision flags but is rendered in TimeZoneHolder's zone, with milliseconds only when this
   * type is YES with seconds and millis. A plain Date gets the same pattern choice as createFormat
   * but without a locale, so month names follow the JVM default locale.
   */
  @Override
  public final String format2(Object value) {
    if (value instanceof String)
      return (String) value;
    else {
      Date d = (Date) value;
      TimeZone zone = null;
      zone = TimeZoneHolder.current();
      if (d instanceof ZonedDate) {
        ZonedDate zd = (ZonedDate) d;
        // Ignore the time zone associated with the date...use the global zone
        return zd.format(zone, fuzziness.isYes() && withSeconds && withMillis);
      } else {
        DateFormat dft;
        if (fuzziness.isYes()) {
          if (withSeconds) {
            if (withMillis)
              dft = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
            else
              dft = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
          } else
            dft = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        } else {
          dft = new SimpleDateFormat("dd-MMM-yyyy");
        }
        // When TimeZoneHolder gives no zone, the formatter stays on the JVM default.
        if (zone != null)
          dft.setTimeZone(zone);
        return formatWith(dft, d);
      }
    }
  }

  static {
    // The description texts embed the epoch as rendered at class-load time in the JVM default zone
    // and LocaleHolder's locale, so they keep whatever those were then.
    DateType day = new DateType();
    day.setFuzziness(false);
    defaultType = new DateType();
    DateType yesMillis = new DateType(Fuzzy.YES);       // Date and time, with milliseconds
    yesMillis.setFuzziness(true);
    yesMillis.withMillis = true;
    DateType.longDescription = "Date in the format 'DD-MMM-YYYY' or 'DD-MMM-YYYY HH:MM:SS' with a 24 hour clock. The time is optional. Dates use the proleptic Gregorian and Julian calendar. Dates also support miliseconds from epoch as a long integer and the symbolic values: ['now' is current time, 'today' is current date, 'epoch' is the origin of time values (" + epochString() + ")]. Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: [sec,min,hour,day,week,month,year]";
    DateType.shortDescription = "Date in the format 'DD-MMM-YYYY'. Dates use the proleptic Gregorian and Julian calendar. Dates also support miliseconds from epoch as a long integer and the symbolic values: ['now' is current time, 'today' is current date, 'epoch' is the origin of date values (" + formatWith(new SimpleDateFormat("dd-MMM-yyyy", LocaleHolder.current()), new Date(0)) + ")]. Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: [sec,min,hour,day,week,month,year]";
    TimeZone.getTimeZone("UTC");
  }

}
