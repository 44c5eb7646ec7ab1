/*
 * Formats the progress of a checksum pass for the execution context trace. The checksum code
 * pushes one with its byte limit and calls addBytes after each read. toString reports bytes done,
 * rate and start time, and adds a percentage and a time estimate when the limit is known.
 */
package app.core;

import arc.utils.DateTime;

import java.util.Date;

final class ChecksumProgress {


  private long startTime;
  private long limit;
  private long bytesDone;
  
  public ChecksumProgress(long limit) {
    this.limit = limit;
    this.startTime = TimeUtil.policyTime();
  }
  
  /**
   * Both accessors share the instance lock, so a reader on another thread sees the whole long
   * count.
   */
  public final synchronized void addBytes(long n) {
    bytesDone += n;
  }

  private synchronized long getBytesDone() {
    return bytesDone;
  }

  @Override
  public final String toString() {
    long done = getBytesDone();
    String rate = DataSizes.formatRate( done, (TimeUtil.policyTime() - startTime) / 1000.0);
    StringBuilder message = new StringBuilder();
    // Both -1 and Long.MAX_VALUE mean no limit, since the checksum code turns -1 into
    // Long.MAX_VALUE before constructing this.
    if (limit == -1l || limit == Long.MAX_VALUE) {
      message.append("Checksummed ")
             .append(DataSizes.formatBytes( done )).append(" [").append(done).append("] of an unknown amount")
             .append(" at a rate of: ")
             .append(rate)
             .append(".")
             .append(" Started at ").append(DateTime.format(new Date(startTime), true));
      
    }
    else {
      String remaining;
      double percentage;
      if (done == 0) {
        remaining = "unknown (nothing checksummed yet)";
        percentage = 0;
      }
      else {
        percentage = done / (double) limit;
        // The estimate scales elapsed time by limit/done: 25 of 100 bytes after 2000 ms gives a
        // percentage of 0.25 and 8000 ms.
        long timeLeft = (long) ((1 / percentage) * (TimeUtil.policyTime() - startTime));
        remaining = ElapsedTime.fromMillis(timeLeft).format(true);
      }
      message.append("Checksummed ")
             .append(DataSizes.formatBytes( done )).append(" [").append(done).append("] of ")
             .append(DataSizes.formatBytes( limit )).append(" [").append(limit).append("] ")
             .append(Utils.formatDouble(percentage * 100, 2)).append("%")
             .append(", at a rate of: ")
             .append(rate)
             .append(".")
             .append(" Started at ").append(DateTime.format(new Date(startTime), true))
             .append(", estimated time remaining: ").append(remaining); 
    }
    return message.toString();
  }


}
