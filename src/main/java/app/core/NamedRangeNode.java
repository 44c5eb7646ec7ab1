package app.core;

/**
 * Type 3 event. It starts a named task: start is the evaluated count, stop the transferred count
 * and offset the total size.
 */
final
class NamedRangeNode extends TypedNode {
  String label;
  long start;
  long stop;
  long offset;

  public
  NamedRangeNode(String label, long start, long stop, long offset) {
    super(3);
    this.label = label;
    this.start = start;
    this.stop = stop;
    this.offset = offset;
  }
}
