/*
 * Named list of samples; ExecutionTimeLog appends TimeSample objects to it in file order.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class SampleSeries {

  String name;
  List samples;
  
  public SampleSeries(String s) {
    this.name = s;
    this.samples = new ArrayList();
  }

}
