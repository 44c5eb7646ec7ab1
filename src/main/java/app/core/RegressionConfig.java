/*
 * Thresholds and sample window for ExecutionTimeLog's regression check, with their defaults.
 */
package app.core;

public final class RegressionConfig {

  public double minDelta = 0.01;
  public double minRatio = 0.1;
  public int window = 10;

}
