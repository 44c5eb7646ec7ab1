package app.core;

/**
 * Type 2 event. begin is the byte count of the sample, finish the expected total and scale the
 * rate in bytes per second.
 */
final
class RangeNode extends TypedNode {
  long begin;
  long finish;
  double scale;

  public
  RangeNode(long begin, long finish, double scale) {
    super(2);
    this.begin = begin;
    this.finish = finish;
    this.scale = scale;
  }
}
