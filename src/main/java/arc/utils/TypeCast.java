/*
 * Converts a value to the type of a sample object, covering strings, collections, the boxed number
 * types, ranges, dates, hierarchical ids and booleans. A conversion that fails or has no matching
 * rule yields null; a range whose bounds cannot be matched returns the input unchanged. The rest
 * of the class is plain instance state with accessors: a finished flag, a handler, a context with
 * a limit and a column width.
 */
package arc.utils;

import app.core.BooleanType;
import app.core.DateType;
import app.core.Range;
import app.core.GlobMatcher;
import arc.dtype.HierarchicalId;
import app.core.Cancellable;
import app.core.StatusListener;
import app.core.ResultCallback2;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

public class TypeCast
{

  public static Object convert(Object s, Object sample)
  {
    Range r;

    // The input must not be null, since getClass is called on it. A value that is already of the
    // sample's class is returned as it is.
    if (s.getClass().isInstance(sample)) return s;

    // A Pattern sample also yields a plain String, not a compiled pattern.
    if (sample instanceof String || sample instanceof Pattern) return s.toString();

    if (sample instanceof Collection && s instanceof String)
    {
      // A string for a collection sample is split into a set by GlobMatcher.
      if (s instanceof String) return GlobMatcher.splitToSet(s.toString());
    }

    if (sample instanceof Number)
    {
      Number n, v;

      if (s instanceof Number)
      {
        n = (Number) s;

        // Narrows or widens through the matching xxxValue call. For example, a Long of 300 with a
        // Byte sample gives 44, because byteValue keeps the low 8 bits. For any other Number
        // subclass the input number comes back unchanged.
        if ((v =
            sample instanceof Byte ? (Number) new Byte(n.byteValue()) : sample instanceof Short ? (Number) new Short(
                n.shortValue()) : sample instanceof Integer ? (Number) new Integer(n.intValue()) : sample instanceof Long ?
                (Number) new Long(n.longValue()) : sample instanceof Float ? (Number) new Float(n.floatValue()) : sample instanceof Double ? (Number) new Double(
                n.doubleValue()) : null) == null) return n;

        return v;
      }
      else if (s instanceof String)
      {
        String t = (String) s;
        try
        {
          // A string that cannot be parsed, such as "abc" for an Integer sample, makes this return
          // null.
          if (sample instanceof Byte) return new Byte(Byte.parseByte(t));
          if (sample instanceof Short) return new Short(Short.parseShort(t));
          if (sample instanceof Integer) return new Integer(Integer.parseInt(t));
          if (sample instanceof Long) return new Long(Long.parseLong(t));
          if (sample instanceof Float) return new Float(Float.parseFloat(t));
          if (sample instanceof Double) return new Double(Double.parseDouble(t));
        }
        catch (Throwable err1)
        {
          return null;
        }
      }
      else if (sample instanceof Long && s instanceof Date)
      {
        // A Date becomes its epoch milliseconds, but only for a Long sample.
        return new Long(((Date) s).getTime());
      }
    }

    if (sample instanceof Range)
    {
      Object minBound, maxBound;
      minBound = maxBound = null;
      r = (Range) sample;

      // The input is converted once for each bound type present. If either result is not
      // Comparable, the input is returned unconverted.
      if (r.min != null
          && (!((minBound = convert(s, r.min)) instanceof Comparable))) return s;

      if (r.max != null
          && (!((maxBound = convert(s, r.max)) instanceof Comparable))) return s;

      // The converted value becomes both ends of the new range, each flagged true. For example,
      // "5" against a range of Integers gives the range from 5 to 5. A bound missing from the
      // sample stays null.
      return new Range(null, (Comparable) minBound, true, (Comparable) maxBound, true);
    }

    if (sample instanceof Date)
    {
      if (s instanceof DateTime)
      {
        return ((DateTime) s).date;
      }
      try
      {
        // Any non-DateTime input is parsed from its string form in the default zone, and a parse
        // failure gives null.
        return DateType.parseDateInDefaultZone(s.toString());
      }
      catch (Throwable err2)
      {
        return null;
      }
    }

    if (sample instanceof DateTime && s instanceof Date)
    {
      return new DateTime((Date) s, true, true);
    }

    if (sample instanceof HierarchicalId)
    {
      if (s instanceof Number)
      {
        // A number becomes an id with a single component.
        return new HierarchicalId(new long[] {((Number) s).longValue()});
      }
      if (s instanceof String)
      {
        try
        {
          return HierarchicalId.parse((String) s);
        }
        catch (Throwable err5)
        {
          return null;
        }
      }
    }

    if (sample instanceof Boolean)
    {
      try
      {
        String m = s.toString();
        // Parsed strictly from the string form of the input, so text that the parser rejects
        // yields null rather than false.
        return new Boolean(BooleanType.parseBooleanStrict(m));
      }
      catch (Throwable err6)
      {
        return null;
      }
    }

    // No rule matched the sample's type.
    return null;
  }

  private boolean            finished    = false;

  private String             description = null;

  private String             label       = null;

  /**
   * Defaults to 24.
   */
  private int                columnWidth = 3 * 8;

  private ResultCallback2 handler = null;

  private StatusListener             context     = null;

  private Cancellable         resolver    = null;

  /**
   * Defaults to 1000 and is replaced together with the context in setContext.
   */
  private int                limit       = 1000;

  public boolean isFinished()
  {
    return finished;
  }

  public void markFinished(boolean cancelled)
  {
    finished = true;
  }

  public String getDescription()
  {
      return null;
  }

  public ResultCallback2 getHandler()
  {
    return handler;
  }

  public void setHandler(ResultCallback2 handler)
  {
    this.handler = handler;
  }

  public StatusListener getContext()
  {
    return context;
  }

  public int getLimit()
  {
    return limit;
  }

  public void setContext(StatusListener context, int limit)
  {
    this.context = context;
    this.limit = limit;
  }

  public Cancellable getResolver()
  {
    return null;
  }

  public String getLabel()
  {
      return null;
  }

  public int getColumnWidth()
  {
    return columnWidth;
  }

  public void setColumnWidth(int tabWidth)
  {
    this.columnWidth = tabWidth;
  }

}
