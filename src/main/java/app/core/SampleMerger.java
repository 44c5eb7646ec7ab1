/*
 * Merges two RangeNode samples: begins are summed, and the second sample's finish and scale are
 * kept; any other pair yields null.
 */
package app.core;

public final
class SampleMerger implements EventMerger {

  public 
  SampleMerger(StatsPanel panel) {
  }

  @Override
  final
  public Event merge(Event e1, Event e2) {
    if (e1 instanceof RangeNode && e2 instanceof RangeNode) {
      RangeNode d1 = (RangeNode) e1;
      RangeNode d2 = (RangeNode) e2;
      d1 = new RangeNode(d1.begin + d2.begin, d2.finish, d2.scale);
      return d1;
    }
    return null;
  }
}
