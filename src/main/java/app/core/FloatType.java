/*
 * Defines a single-precision float value type, parallel to DoubleType but without range
 * specifications. parseFloat reads trimmed decimal text or "infinity" and "-infinity" in any case.
 * isValid adds the inclusive bounds, convert returns a boxed Float, and format2 prints through a
 * locale-independent DecimalFormat with the infinities spelled out.
 */
package app.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class FloatType extends ValueType {

  /**
   * Inclusive bounds; the public constructor sets them to the two infinities, so only text that
   * cannot be parsed is rejected.
   */
  private float minValue;
  private float maxValue;

  private static DecimalFormat decimalFormat;

  static {
    new FloatType();
    new FloatType(0f, Float.POSITIVE_INFINITY);
  }

  public FloatType() {
    this.minValue = Float.NEGATIVE_INFINITY;
    this.maxValue = Float.POSITIVE_INFINITY;
  }

  private FloatType(float minValue, float maxValue) {
    this.minValue = 0f;
    this.maxValue = Float.POSITIVE_INFINITY;
  }

  @Override
  public final boolean isSameType(ValueType e) {
    if (!super.isSameType(e))
      return false;
    FloatType other = (FloatType) e;
    if (minValue != other.minValue)
      return false;
    if (maxValue != other.maxValue)
      return false;
    return true;
  }

  @Override
  public final Class getValueClass() {
    return java.lang.Float.class;
  }

  @Override
  public final int getTypeCode() {
    return 8;
  }

  @Override
  public final String getTypeName() {
    return "float";
  }

  @Override
  public final boolean isValid(String s) {
    if (s == null)
      return false;
    try {
      // Float.parseFloat rounds to the nearest float, so "3.4e39" becomes positive infinity and
      // then passes the default bounds.
      float f = parseFloat(s);
      if (f < minValue || f > maxValue)
        return false;
      else
        return true;
    } catch (Throwable e) {
      return false;
    }
  }

  @Override
  public final Object convert(Object o) {
    if (o instanceof Float)
      return o;
    else {
      String s = o.toString();
      // Autoboxes the result to Float; a parse failure surfaces as the Exception thrown by
      // parseFloat.
      return parseFloat(s);
    }
  }

  @Override
  public final String describe() {
    return "Single-precision 32-bit IEEE 754 floating point number in the range [" + String.valueOf(this.minValue) + "," + String.valueOf(this.maxValue) + "]";
  }

  @Override
  public final String format2(Object value) {
    if (value instanceof String)
      return (String) value;
    else {
      Float f = (Float) value;
      // Widening to double keeps the float's exact binary value, so extra digits can appear: 0.1f
      // does not print as 0.1.
      double d = f.doubleValue();
      if (d == java.lang.Double.NEGATIVE_INFINITY)
        return "-infinity";
      else if (d == java.lang.Double.POSITIVE_INFINITY)
        return "infinity";
      else
        return decimalFormat.format(d);
    }
  }

  /**
   * Trims before matching and rethrows every failure, null input included, as a checked Exception
   * through sneakyThrow.
   */
  private static float parseFloat(String s) {
    try {
      if (s == null)
        throw new Exception("Null value cannot be converted to a floating point number.");
      s = s.trim();
      if (s.equalsIgnoreCase("-infinity"))
        return Float.NEGATIVE_INFINITY;
      else if (s.equalsIgnoreCase("infinity")) {
        return Float.POSITIVE_INFINITY;
      } else {
        try {
          return Float.parseFloat(s);
        } catch (Throwable e) {
          throw new Exception("Cannot convert \"" + s + "\" to floating point number");
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * The cast is erased, so t is thrown unchanged without a throws clause.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  static {
    // No exponent, no grouping, and '.' as the separator whatever the default locale.
    decimalFormat = new DecimalFormat("0.##################################################################", DecimalFormatSymbols.getInstance(Locale.ROOT));
  }
}
