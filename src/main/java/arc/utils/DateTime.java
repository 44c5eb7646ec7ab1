/*
 * Converts between java.util.Date and text in dd-MMM-yy(yy) HH:mm(:ss) patterns, also accepting
 * epoch milliseconds, the words now, today and epoch, and relative forms such as 'today + 2 day',
 * and wraps a Date with two precision flags for ordering. Parsing through parse and parseFuzzy
 * goes to parseWithLocaleFallback, which tries the LocaleHolder locale before English. Next comes
 * parseWithLocale, which picks a pattern from the flags, and then parseText, which does the actual
 * work. parseText first offers the text to parseDefault, whose parseRelative parses the base date
 * back through parseText, so relative forms can nest.
 */
package arc.utils;

import app.core.TimeUtil;
import app.core.LocaleHolder;
import app.core.SameDayComparator;
import app.core.Utils;
import arc.dtype.Fuzzy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Represents a date with time included.
 */
public final class DateTime
  implements
    Comparable
{
  Date date;
  /**
   * When false, compareTo counts an earlier date that is not more than one day away as equal.
   */
  private boolean dayPrecision;
  /**
   * When false, and dayPrecision is true, the same margin in compareTo is one second.
   */
  private boolean secondPrecision;

  public DateTime(Date date, boolean dayPrecision, boolean secondPrecision) {
    this.date = date;
    this.dayPrecision = dayPrecision;
    this.secondPrecision = secondPrecision;
  }

  /**
   * Only an earlier date is checked against the flags; equal or later dates return Date's own
   * result. Fields 6 and 13 are Calendar.DAY_OF_YEAR and Calendar.SECOND. With dayPrecision false,
   * an earlier date counts as equal unless the other lies more than a day past it: 10:00 against
   * 18:00 the same day gives 0, and against 10:00 two days on gives -1. With only secondPrecision
   * false the margin is one second. A non-DateTime argument fails the cast.
   */
  @Override
  public final int compareTo(Object other1) {
    DateTime other = (DateTime) other1;
    int result;
    if ((result = date.compareTo(other.date)) >= 0) {
      return result;
    }
    if (!dayPrecision) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.add(6, 1);
      Date tomorrow = calendar.getTime();
      if (tomorrow.compareTo(other.date) < 0) {
        return -1;
      }
      else {
        return 0;
      }
    }
    if (!secondPrecision) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.add(13, 1);
      Date tomorrow = calendar.getTime();
      if (tomorrow.compareTo(other.date) < 0) {
        return -1;
      }
      else {
        return 0;
      }
    }
    return -1;
  }

  public static Date parse(String value) { return parse(value, null); }

  /**
   * Both overloads parse a date-time with seconds against the two-digit-year pattern, without
   * century correction, through the fixed flags that parseWithDefaults passes.
   */
  public static Date parse(
    String value,
    TimeZone tz
  ) { return parseWithDefaults(value, tz, true, true); }

  ///////////////////////////////////////////////////////////////////////////
  // Date/time fuzzy parsing
  ///////////////////////////////////////////////////////////////////////////

  private static boolean hasTimePart(String value, Fuzzy flags) {
    // For MAYBE and UNKNOWN the text decides: any space means a time part follows the date. Other
    // flags are answered by isYes().
    boolean needCheck = false;
    switch (flags) {
      case MAYBE:
      {
        needCheck = true;
        break;
      }
      case UNKNOWN:
      {
        needCheck = true;
        break;
      }
    }
    if (needCheck) {
      return value.indexOf(' ') == -1 ? false : true;
    }
    else {
      return flags.isYes();
    }
  }

  /**
   * dayPrecision chooses seconds over minutes in the pattern; secondPrecision chooses a four-digit
   * year over two digits and adds century correction of the result.
   */
  public static Date parseFuzzy(
    String value,
    TimeZone tz,
    Fuzzy hasTime,
    boolean dayPrecision,
    boolean secondPrecision
  ) {
    return
        parseWithLocaleFallback(
          value,
          tz,
          hasTimePart(value, hasTime),
          dayPrecision,
          secondPrecision
        );
  }

  private static Date parseWithDefaults(
    String text,
    TimeZone tz,
    boolean isDateTime,
    boolean dayPrecision
  ) {
    return
        parseWithLocaleFallback(
          text,
          tz,
          true,
          true,
          false
        );
  }

  /**
   * When both locales fail, the current-locale failure is rethrown, so the message is not the one
   * from the English retry.
   */
  private static Date parseWithLocaleFallback(
    String text,
    TimeZone tz,
    boolean isDateTime,
    boolean dayPrecision,
    boolean secondPrecision
  ) {
    try {
      Date date;
      {
        Locale L = LocaleHolder.current();
        date =
            parseWithLocale(
              text,
              tz,
              isDateTime,
              dayPrecision,
              secondPrecision,
              L
            );
      }
      return date;
    }
    catch (Throwable t1) {
      try {
        Date date;
        {
          Locale L = Locale.ENGLISH;
          date =
              parseWithLocale(
                text,
                tz,
                isDateTime,
                dayPrecision,
                secondPrecision,
                L
              );
        }
        return date;
      }
      catch (Throwable t2) {
        throw t1;
      }
    }
  }

  private static Date parseWithLocale(
    String text,
    TimeZone tz,
    boolean isDateTime,
    boolean dayPrecision,
    boolean secondPrecision,
    Locale L
  ) {
    String fmt;
    // Patterns: date only; date with seconds, or with milliseconds and a four-digit year when the
    // text holds a '.'; otherwise date with hours and minutes. In the other cases secondPrecision
    // picks yyyy over yy.
    if (!isDateTime)
      fmt = secondPrecision ? "dd-MMM-yyyy" : "dd-MMM-yy";
    else if (dayPrecision) {
      if (text.indexOf('.') == (-1))
        fmt =
            secondPrecision
                ? "dd-MMM-yyyy HH:mm:ss"
                : "dd-MMM-yy HH:mm:ss";
      else {
        fmt =
            "dd-MMM-yyyy HH:mm:ss.SSS"
           ;
      }
    }
    else
      fmt =
          secondPrecision ? "dd-MMM-yyyy HH:mm" : "dd-MMM-yy HH:mm";
    SimpleDateFormat sdf = new SimpleDateFormat(fmt, L);
    if (tz != null) sdf.setTimeZone(tz);
    sdf.setLenient(true);
    Date date =
        parseWithFormatOptions(
          sdf,
          text,
          tz,
          isDateTime,
          dayPrecision,
          secondPrecision
        );
    return date;
  }

  private static Date parseWithFormat(
    DateFormat fmt,
    String text,
    TimeZone tz,
    boolean isDateTime,
    boolean dayPrecision
  ) {
    return
        parseWithFormatOptions(
          fmt,
          text,
          tz,
          isDateTime,
          dayPrecision,
          false
        );
  }

  private static Date parseWithFormatOptions(
    DateFormat fmt,
    String text,
    TimeZone tz,
    boolean isDateTime,
    boolean dayPrecision,
    boolean secondPrecision
  ) {
    return
        parseText(
          fmt,
          text,
          tz,
          isDateTime,
          dayPrecision,
          secondPrecision
        );
  }

  /**
   * Tried in order, first match wins: text that Utils.isDecimal accepts, read as epoch
   * milliseconds; the three keywords, case-insensitive; a relative expression; then fmt. Every
   * failure leaves through rethrow unwrapped.
   */
  private static Date parseText(
    DateFormat fmt,
    String text,
    TimeZone tz,
    boolean isDateTime,
    boolean dayPrecision,
    boolean secondPrecision
  ) {
    try {
      if (Utils.isDecimal(text)) return new Date(Long.parseLong(text));
      if (text.equalsIgnoreCase("now")) return TimeUtil.currentDate();
      if (text.equalsIgnoreCase("today")) {
        // Midnight in tz, or in the default zone when none is given; fields 11 to 14 are
        // HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
        if (tz == null) tz = TimeZone.getDefault();
        Date now = TimeUtil.currentDate();
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(now);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTime();
      }
      if (text.equalsIgnoreCase("epoch")) return new Date(0);
      // parseDefault returns null when the text has no '+' or '-', or when the part after the last
      // one lacks a known unit. A dashed date falls through this way, since its suffix is the bare
      // year and time.
      Date defaultValue = parseDefault(text, tz);
      if (defaultValue != null) {
        if (secondPrecision) return fixCentury(defaultValue);
        return defaultValue;
      }
      // Padding matches the pattern that parseWithLocale chose, ' 00:00:00' with seconds and '
      // 00:00' with minutes, so a bare date parses as midnight. Date-only parsing instead rejects
      // any space.
      String padded = text;
      {
        int idx = padded.indexOf(' ');
        if (idx == (-1)) {
          if (isDateTime)
            if (dayPrecision)
              {
                padded = padded + " 00:00:00";
              }
            else {
              padded = padded + " 00:00";
            }
        }
        else
          if (!isDateTime) {
            throw new ParseException("Unparseable date: '" + text
                + "': date only - unpexpected time specified.",
                padded.indexOf(' '));
          }
      }
      try {
        // parse with a ParsePosition does not need to consume the whole string, so comparing the
        // index with the length rejects trailing characters. The rethrown error names the unpadded
        // text but keeps the offset into the padded one.
        ParsePosition pp = new ParsePosition(0);
        Date date = fmt.parse(padded, pp);
        if (pp.getIndex() != padded.length())
          throw new ParseException("Unparseable date: \"" + padded
              + "\" with trailing characters", pp.getIndex());
        if (date == null) return null;
        if (secondPrecision) date = fixCentury(date);
        return date;
      }
      catch (ParseException pex) {
        throw new ParseException("Unparseable date: '" + text + "'",
            pex.getErrorOffset());
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Years below 100 come from two-digit input under a yyyy pattern, which SimpleDateFormat takes
   * literally. Each is moved into the current century, or into the previous one when it exceeds
   * the current year's last two digits: with those digits at 25, year 10 goes to this century and
   * year 30 to the previous one. Calendar field 1 is YEAR.
   */
  private static Date fixCentury(Date date) {
    if (date == null) return null;
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    int currentCentury = currentYear / 100;
    int currentYearPart = currentYear % 100;
    calendar.setTime(date);
    int year = calendar.get(1);
    if (year < 100) {
      int century =
          currentYearPart < year ? currentCentury - 1 : currentCentury;
      year = century * 100 + year;
      calendar.set(1, year);
      return calendar.getTime();
    }
    return date;
  }

  /**
   * Returns null, rather than throwing, when the text is not a relative expression. An exception
   * escapes only when the relative form is recognised but its base fails in both locales.
   */
  public static Date parseDefault(
    String text,
    TimeZone tz
  ) {
    try {
      Date date;
      {
        Locale L = LocaleHolder.current();
        date = parseDateTime(text, tz, L);
      }
      return date;
    }
    catch (Throwable t1) {
      try {
        Date date;
        {
          Locale L = Locale.ENGLISH;
          date = parseDateTime(text, tz, L);
        }
        return date;
      }
      catch (Throwable t2) {
        throw t1;
      }
    }
  }

  private static Date parseDateTime(
    String text,
    TimeZone tz,
    Locale L
  ) {
    String fmt = "dd-MMM-yyyy HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat(fmt, L);
    if (tz != null) sdf.setTimeZone(tz);
    sdf.setLenient(true);
    Date date = parseRelative(sdf, text, tz, true, true);
    return date;
  }

  /**
   * Splits at whichever of the last '+' and the last '-' comes later. 'today + 2 day' gives base
   * 'today', suffix '2 day', unit DAY_OF_YEAR and amount 2, so midnight two days ahead. A unit
   * must end the text in singular form: '2 days' yields null.
   */
  private static Date parseRelative(
    SimpleDateFormat sdf,
    String text,
    TimeZone tz,
    boolean isDateTime,
    boolean secondPrecision
  ) {
    boolean plus = true;
    int plusIdx = text.lastIndexOf('+');
    int minusIdx = text.lastIndexOf('-');
    if (plusIdx == (-1) && minusIdx == (-1)) return null;
    int idx;
    if (plusIdx > minusIdx)
      idx = plusIdx;
    else {
      idx = minusIdx;
      plus = false;
    }
    String datePart = text.substring(0, idx).trim();
    String incrDef = text.substring(idx + 1).trim().toLowerCase();
    int incrTimeUnit = Calendar.SECOND;
    String incrValue;
    if (incrDef.endsWith("sec")) {
      incrTimeUnit = Calendar.SECOND;
      incrValue = incrDef.substring(0, incrDef.length() - 3);
    }
    else
      if (incrDef.endsWith("min")) {
        incrTimeUnit = Calendar.MINUTE;
        incrValue = incrDef.substring(0, incrDef.length() - 3);
      }
      else
        if (incrDef.endsWith("hour")) {
          incrTimeUnit = Calendar.HOUR;
          incrValue = incrDef.substring(0, incrDef.length() - 4);
        }
        else
          if (incrDef.endsWith("day")) {
            incrTimeUnit = Calendar.DAY_OF_YEAR;
            incrValue = incrDef.substring(0, incrDef.length() - 3);
          }
          else
            if (incrDef.endsWith("week")) {
              incrTimeUnit = Calendar.WEEK_OF_YEAR;
              incrValue = incrDef.substring(0, incrDef.length() - 4);
            }
            else
              if (incrDef.endsWith("month")) {
                incrTimeUnit = Calendar.MONTH;
                incrValue = incrDef.substring(0, incrDef.length() - 5);
              }
              else
                if (incrDef.endsWith("year")) {
                  incrTimeUnit = Calendar.YEAR;
                  incrValue = incrDef.substring(0, incrDef.length() - 4);
                }
                else {
                  return null;
                }
    int amount;
    // A missing or non-integer count, as in '+day', also makes the text not relative.
    try {
      amount = Integer.parseInt(incrValue.trim());
    }
    catch (Throwable t2) {
      return null;
    }
    // The base goes back through parseText with four-digit years and no century correction, so it
    // may be a keyword, epoch milliseconds or another relative expression; its parse errors
    // propagate.
    Date date =
        parseWithFormat(sdf, datePart, tz, true, true);
    if (date == null) return null;
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      if (plus) {
        calendar.add(incrTimeUnit, amount);
      }
      else {
        calendar.add(incrTimeUnit, -amount);
      }
      date = new Date(calendar.getTimeInMillis());
      return date;
    }
  }

  public static String formatNow(boolean seconds) {
    return format(TimeUtil.currentDate(), true);
  }

  /**
   * Always writes a four-digit year, with month names in the LocaleHolder locale; secondPrecision
   * adds milliseconds. A null date yields null.
   */
  public static String format(Date date, boolean secondPrecision) {
    if (date == null) return null;
    SimpleDateFormat sdf;
    if (secondPrecision)
      sdf =
          new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", LocaleHolder.current());
    else
      sdf =
          new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleHolder.current());
    return sdf.format(date);
  }

  /**
   * Fields run from year down to millisecond with fixed widths, so stamps sort by time as plain
   * strings; the default locale and zone apply.
   */
  public static String formatFileStamp(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
    return sdf.format(date);
  }

  /**
   * Clamped from below, so a clock set too far back still reports at least that year.
   */
  public static final int currentYear() {
    int result = Calendar.getInstance().get(1);
    if (result < 2018) return 2018;
    return result;
  }

  static {
    Pattern.compile("[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}");
    new SameDayComparator();
  }

  // Throws a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the exception is thrown unchanged; the RuntimeException return
    // type lets callers write 'throw rethrow(t)'.
    throw (T) thrown;
  }
}
