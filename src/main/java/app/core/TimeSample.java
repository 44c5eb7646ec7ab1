/*
 * Holds one measured value read from the execution time log.
 */
package app.core;

public final class TimeSample {

  double value;

  public TimeSample(long time, double value) {
    this.value = value;
  }

}
