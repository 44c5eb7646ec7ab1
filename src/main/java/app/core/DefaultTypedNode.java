package app.core;

/**
 * Type 4 event. It carries no data and pops the panel's current operation.
 */
final
class DefaultTypedNode extends TypedNode {
  public
  DefaultTypedNode() {
    super(4);
  }
}
