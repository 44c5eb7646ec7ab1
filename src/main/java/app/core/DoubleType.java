/*
 * Defines a double value type that accepts decimal text, "infinity" and "-infinity" in any case,
 * and range specifications recognized by Range. parseDouble is the one text parser: isValid
 * applies it plus the inclusive minValue and maxValue bounds, and convert applies it or hands
 * range text to Range.parse through DoubleParser. format2 reverses the conversion with the shared
 * static DecimalFormat.
 */
package app.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class DoubleType extends ValueType {

  /**
   * Inclusive bounds; the defaults accept every value including both infinities, and "NaN" also
   * passes because comparisons with NaN are false.
   */
  private double minValue = Double.NEGATIVE_INFINITY;
  private double maxValue = Double.POSITIVE_INFINITY;

  private ReservedHolder valueRange = null;

  private static DecimalFormat decimalFormat;

  static {
    new DoubleType();
    new DoubleType(0.0D, Double.POSITIVE_INFINITY);
  }

  public DoubleType() {
  }

  private DoubleType(double minValue, double maxValue) {
    this.minValue = 0.0D;
    this.maxValue = Double.POSITIVE_INFINITY;
  }

  @Override
  public final boolean isSameType(ValueType e) {
    if (!super.isSameType(e))
      return false;
    DoubleType other = (DoubleType) e;
    if (minValue != other.minValue)
      return false;
    if (maxValue != other.maxValue)
      return false;
    Object range = null;
    Object otherRange = null;
    boolean sameRange;
    if (range == null)
      sameRange = otherRange == null;
    else if (otherRange == null)
      sameRange = false;
    else
      sameRange = Utils.equalsNullSafe(range, otherRange);
    if (!sameRange)
      return false;
    return true;
  }

  @Override
  public final Class getValueClass() {
    return Double.TYPE;
  }

  @Override
  public final int getTypeCode() {
    return 8;
  }

  @Override
  public final String getTypeName() {
    return "double";
  }

  @Override
  public final boolean isValid(String s) {
    if (s == null)
      return false;
    try {
      double d = parseDouble(s);
      // Example: with minValue 0.0, "-1" fails while "0" and "infinity" pass.
      if (d < minValue || d > maxValue)
        return false;
      else
        return true;
    } catch (Throwable e) {
      return false;
    }
  }

  @Override
  public final Object convert(Object o) {
    if (o instanceof Double) return o;
    String s = o.toString();
    // Range text is checked before numeric parsing, so a string that Range.isRangeSpec accepts
    // becomes a Range rather than a Double; format2 prints such a Range with toString.
    if (Range.isRangeSpec(s))
      return Range.parse(s, new DoubleParser(this));
    else {
      try {
        return new Double(parseDouble(s));
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  @Override
  public final String describe() {
    return "A double-precision 64-bit IEEE 754 floating point number in the range [" + String.valueOf(this.minValue) + "," + String.valueOf(this.maxValue) + "]";
  }

  @Override
  public final String format2(Object value) {
    if (value instanceof String)
      return (String) value;
    if (value instanceof Range)
      return value.toString();
    Double d = (Double) value;
    double dv = d.doubleValue();
    // Infinities are spelled out so that parseDouble can read them back.
    if (dv == Double.NEGATIVE_INFINITY)
      return "-infinity";
    if (dv == Double.POSITIVE_INFINITY)
      return "infinity";
    return decimalFormat.format(dv);
  }

  /**
   * Trims first, so " 2.5 " parses. Every failure, null included, is rethrown through sneakyThrow
   * as a checked Exception with no throws clause, so callers see an Exception that is not a
   * RuntimeException; isValid catches Throwable for that reason.
   */
  public static double parseDouble(String s) {
    try {
      if (s == null)
        throw new Exception("Null value cannot be converted to a floating point number.");
      s = s.trim();
      if (s.equalsIgnoreCase("-infinity"))
        return Double.NEGATIVE_INFINITY;
      else if (s.equalsIgnoreCase("infinity"))
        return Double.POSITIVE_INFINITY;
      else {
        try {
          return Double.parseDouble(s);
        } catch (Throwable e) {
          throw new Exception("Cannot convert \"" + s + "\" to double precision floating point number");
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * The cast to T is erased at runtime, so t is thrown as it is; the RuntimeException return type
   * only lets callers write throw sneakyThrow(t).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  static {
    // No exponent is used and there is no grouping, so 1e20 prints as 100000000000000000000. The
    // decimal separator is always '.', independent of the default locale.
    decimalFormat = new DecimalFormat("0.##################################################################", DecimalFormatSymbols.getInstance(Locale.ROOT));
  }
}
