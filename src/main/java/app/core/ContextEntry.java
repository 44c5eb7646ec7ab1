/*
 * Records one named value on a thread's execution stack with the policy time it was pushed, and
 * formats it as that start time, how long ago it was, then "name: value".
 */
package app.core;

import arc.utils.DateTime;

import java.text.NumberFormat;
import java.util.Date;

final class ContextEntry {

  private String name;
  private Object value;
  private long timestamp;

  public ContextEntry(String name, Object value) {
    this.name = name;
    this.value = value;
    this.timestamp = TimeUtil.policyTime();
  }
  
  @Override
  public final String toString() {
    long now = TimeUtil.policyTime();
    NumberFormat format = NumberFormat.getNumberInstance();
    format.setMaximumFractionDigits(3);
    // The millisecond difference becomes seconds, so an entry pushed 1500 ms ago prints "[1.5
    // sec(s) ago]", with at most three fractional digits.
    double secondsAgo = (now - this.timestamp) / 1000.0;
    StringBuilder sb = new StringBuilder();
    sb.append(DateTime.format(new Date(this.timestamp), true)).append(" ");
    sb.append("[").append(format.format(secondsAgo)).append(" sec(s) ago]: ");
    sb.append(this.name).append(": ").append(this.value);
    return sb.toString();
  }
  
}
