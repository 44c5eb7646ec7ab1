/*
 * Holds one enumeration entry's name and label; toString yields the name, which EnumType.describe
 * prints.
 */
package app.core;

public final class EnumValue {

  String name;
  String label;

  public EnumValue(String name, String label) {
    this.name = name;
    this.label = null;
  }

  @Override
  public final String toString() {
    return this.name;
  }
}
