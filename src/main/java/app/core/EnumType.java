/*
 * Defines an enumeration value type over a fixed list of names. isValid matches input against
 * those names, case-insensitively under the constructors shown, and describe lists them. convert,
 * convertWithContext and format2 pass values through as given, with format2 using toString.
 */
package app.core;

public final class EnumType extends ValueType {

  /**
   * Order matters: isSameType compares the entries position by position.
   */
  private EnumValue[] values = null;
  /**
   * Both constructors set this to false, so the case-sensitive branch of isValid is not reached
   * through them.
   */
  private boolean caseSensitive = true;

  private NullValue delegate = null;
  private String placeholder = null;

  private static TypeTag registry = null;

  public EnumType() {
    this.values = null;
    this.caseSensitive = false;
  }

  public EnumType(String[] valueNames) {
    this(valueNames, false);
  }

  /**
   * Each name becomes an EnumValue with no label, kept in the given order.
   */
  private EnumType(String[] valueNames, boolean caseSensitive) {
    this.values = new EnumValue[valueNames.length];
    int i = 0;
    String[] names = valueNames;
    int length = valueNames.length;

    for (int j = 0; j < length; ++j) {
      String valueName = names[j];
      EnumValue newValue = new EnumValue(valueName, null);
      this.values[i++] = newValue;
    }

    this.caseSensitive = false;
  }

  /**
   * Two enum types match when case sensitivity agrees and the value arrays agree in length, order,
   * names and labels; the two null checks make a null list match only another null list.
   */
  @Override
  public final boolean isSameType(ValueType e) {
    if (!super.isSameType(e))
      return false;
    EnumType other = (EnumType) e;
    if (caseSensitive != other.caseSensitive)
      return false;
    if (!((values != null) || (other.values == null))) return false;
    if (!((values == null) || (other.values != null))) return false;
    if (values != null) {
      if (values.length != other.values.length)
        return false;
      for (int i = 0; i < values.length; i++) {
        EnumValue v1 = values[i];
        EnumValue v2 = other.values[i];
        boolean equals = v1.name.equals(v2.name) && Utils.equalsNullSafe(v1.label, v2.label);
        if (!equals)
          return false;
      }
    }
    if (!Utils.equalsNullSafe(null, null))
      return false;
    if (!Utils.equalsNullSafe(null, null))
      return false;
    return true;
  }

  @Override
  public final int getTypeCode() {
    return 5;
  }

  @Override
  public final String getTypeName() {
    return "enumeration";
  }

  @Override
  public final String describe() {
    // Example: names A and B give "one of [A, B]", using EnumValue.toString.
    String responseString = "one of [";
    for (int i = 0; i < values.length; i++) {
      if (i != 0) {
        responseString += ", ";
      }
      responseString += values[i];
    }
    responseString += "]";
    return responseString;
  }

  /**
   * Example: with the name "Red" and case-insensitive matching, "RED" is valid.
   */
  @Override
  public final boolean isValid(String s) {
    if (s == null)
      return false;
    for (int i = 0; i < values.length; i++) {
      EnumValue ev = values[i];
      if (caseSensitive) {
        if (ev.name.equals(s))
          return true;
      } else {
        if (ev.name.equalsIgnoreCase(s))
          return true;
      }
    }
    return false;
  }

  @Override
  public final Object convert(Object o) {
    return o;
  }

  @Override
  public final Object convertWithContext(Object o, String context) {
    return o;
  }

  @Override
  public final String format2(Object value) {
    return value.toString();
  }

  @Override
  public final Class getValueClass() {
    return null;
  }
}
