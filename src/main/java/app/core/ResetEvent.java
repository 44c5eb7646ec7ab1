/*
 * Event of type 5 asking the stats panel to reset.
 */
package app.core;

final
class ResetEvent extends TypedNode {
  public
  ResetEvent() {
    super(5);
  }
}
