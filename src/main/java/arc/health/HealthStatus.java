/*
 * Five health levels, each declared with an integer code from 0 to 4.
 */
package arc.health;

public enum HealthStatus {
  NORMAL(0),
  ABNORMAL(1),
  DEGRADED(2),
  CRITICAL(3),
  UNKNOWN(4);

  HealthStatus(int code) {}
}
