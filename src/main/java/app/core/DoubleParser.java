/*
 * Adapts DoubleType.parseDouble to ValueParser so that Range.parse can read double range bounds.
 */
package app.core;

final class DoubleParser implements ValueParser {

  @Override
  public final Comparable parseBound(String s) {
    return DoubleType.parseDouble(s);
  }

  DoubleParser(DoubleType doubleType) {}

}
