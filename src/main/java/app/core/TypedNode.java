package app.core;

/**
 * Event of the progress panel. type tells StatsPanel.handle which subclass it
 * is: 1 push, 2 sample, 3 named task, 4 pop, 5 reset.
 */
abstract
class TypedNode implements Event {
  final int type;

  TypedNode(int type) {
    this.type = type;
  }
}
