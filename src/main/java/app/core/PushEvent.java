/*
 * Event of type 1 carrying an operation level and total size.
 */
package app.core;

final
class PushEvent extends TypedNode {
  int level;
  long total;

  public
  PushEvent(int level, long total) {
    super(1);
    this.level = level;
    this.total = total;
  }
}
