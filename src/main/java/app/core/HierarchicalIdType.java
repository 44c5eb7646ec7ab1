/*
 * Defines a value type for dotted hierarchical identifiers, delegating validation and parsing to
 * HierarchicalId and formatting with toString. The depth limits feed only describe, which builds
 * an N.N.N style template; isValid and convert do not read them.
 */
package app.core;

import arc.dtype.HierarchicalId;

public final class HierarchicalIdType extends ValueType {

  /**
   * Defaults of 1 and Integer.MAX_VALUE make describe report arbitrary depth.
   */
  private int minDepth = 1;
  private int maxDepth = Integer.MAX_VALUE;

  static {
    new HierarchicalIdType();
  }

  public HierarchicalIdType() {
  }

  @Override
  public final boolean isSameType(ValueType e) {
    if (!super.isSameType(e))
      return false;
    return true;
  }

  @Override
  public final Class getValueClass() {
    return HierarchicalId.class;
  }

  @Override
  public final int getTypeCode() {
    return 18;
  }

  @Override
  public final String getTypeName() {
    return "hierarchical-id";
  }

  @Override
  public final boolean isValid(String s) {
    return HierarchicalId.isValid(s);
  }

  @Override
  public final String describe() {
    // Templates are written out only for small limits: minDepth 2 with maxDepth 4 gives "N.N to
    // N.N.N.N", while minDepth 1 with maxDepth 20 falls back to the generic N.N.N text with
    // "maximum depth 20".
    if (minDepth > 1) {
      if (maxDepth == Integer.MAX_VALUE)
        return "A hierarchical identifier of the form " + formatDepth(maxDepth) + " - minimum depth " + minDepth + " to arbitrary depth";
      else if (maxDepth <= 10)
        return "A hierarchical identifier of the form " + formatDepth(minDepth) + " to " + formatDepth(maxDepth);
      else if (minDepth > 3)
        return "A hierarchical identifier of the form N.N.N - minimum depth " + minDepth + " to maximum depth " + maxDepth;
      else
        return "A hierarchical identifier of the form " + formatDepth(minDepth) + " - minimum depth " + minDepth + " to maximum depth " + maxDepth;
    } else if (maxDepth == Integer.MAX_VALUE)
      return "A hierarchical identifier of the form N.N.N - arbitrary depth";
    else if (maxDepth <= 10)
      return "A hierarchical identifier of the form " + formatDepth(maxDepth);
    else
      return "A hierarchical identifier of the form N.N.N - maximum depth " + maxDepth;
  }

  /**
   * Example: depth 3 gives "N.N.N"; a depth of 0 or less gives an empty string.
   */
  private static String formatDepth(int depth) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < depth; i++) {
      if (i > 0)
        buf.append(".");
      buf.append("N");
    }
    return buf.toString();
  }

  /**
   * HierarchicalId values pass through; anything else is parsed from its toString, which may throw
   * ExNotHierarchicalId.
   */
  @Override
  public final Object convert(Object o) throws HierarchicalId.ExNotHierarchicalId {
    if (o instanceof HierarchicalId)
      return o;
    else
      return HierarchicalId.parse(o.toString());
  }

  @Override
  public final String format2(Object value) {
    return value.toString();
  }

}
