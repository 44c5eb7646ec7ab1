/*
 * Keeps per-name timing history in "<baseName>_execution_times.log" inside dir. load parses the
 * file into series ordered by name. appendReport lets a ReportWriter append new lines.
 * printRegressionAnalysis flags series whose latest value moved enough against both the previous
 * value and a recent average. load must run first, because the analysis reads the map that load
 * builds.
 */
package app.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public final class ExecutionTimeLog {

  private File dir;
  private String baseName;
  
  public ExecutionTimeLog(File dir, String baseName) {
    this.dir = dir;
    this.baseName = baseName;
  }
  
  private File logFile() {
    return new File(dir, baseName + "_execution_times.log");
  }
  
  private Map seriesByName;
  
  public final void load() throws IOException {
    seriesByName = new TreeMap();
    File file = logFile();
    FileInputStream in = new FileInputStream(file);
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    try {
      String line = reader.readLine();
      while (line != null) {
        // Lines starting with '#' are comments; a blank line yields no tokens and is skipped by
        // the next check.
        if (!line.startsWith("#")) {
          StringTokenizer tk = new StringTokenizer(line, ",");
          if ( tk.hasMoreTokens()) {
            // The first of four comma-separated fields is ignored, and time, name and value
            // follow; a short line or a bad number throws out of load.
            tk.nextToken();
            long time = Long.parseLong(tk.nextToken().trim());
            String name = tk.nextToken().trim();
            double value = Double.parseDouble(tk.nextToken().trim());
            SampleSeries series = (SampleSeries) seriesByName.get(name);
            if (series == null) {
              series = new SampleSeries(name);
              seriesByName.put(name, series);
            }
            series.samples.add(new TimeSample(time, value));
          }
        }
        line = reader.readLine();
      }
    }
    finally {
      in.close();
    }
  }
  
  public final void appendReport(ReportWriter report, Date currentDate) throws IOException {
    File file = logFile();
    // Append mode keeps the history from earlier runs in the file.
    FileOutputStream out = new FileOutputStream(file, true);
    PrintStream ps = new PrintStream(out);
    try {
      report.write(ps, currentDate);
    }
    finally {
      out.close();
    }
  }

  public final void printRegressionAnalysis(PrintStream ps, RegressionConfig config) {
    if (config == null) {
      return;
    }
    ps.println("Regression Analysis:");
    ps.println("===================");
    ps.println();
    boolean foundIssues = false;
    Iterator iter = seriesByName.values().iterator();
    while (iter.hasNext()) {
      SampleSeries series = (SampleSeries) iter.next();
      boolean matched = false;
      // Series with fewer than two samples are never reported.
      if (series.samples.size() > 1) {
        TimeSample last = (TimeSample) series.samples.get( series.samples.size() - 1);
        TimeSample previous = (TimeSample) series.samples.get( series.samples.size() - 2);
        double prevValue = previous.value;
        // calculate average
        int avgStart = series.samples.size() - 1 - config.window;
        if (avgStart < 0) {
          avgStart = 0;
        }
        int avgSamples = (series.samples.size() - 1) - avgStart;
        double avgPrevValue = 0;
        for (int i=avgStart; i < series.samples.size() - 1; i++) {
          TimeSample sample = (TimeSample) series.samples.get(i);
          avgPrevValue += ((sample.value / avgSamples));
        }
        double delta = Math.abs(last.value - prevValue);
        // The change must pass both thresholds, first against the previous value and then against
        // the average. With previous and average both 10 and last 15, delta is 5 and the ratio
        // 0.5, so the line reads SLOWER by 50.0%.
        if (delta > config.minDelta && (delta / prevValue) > config.minRatio) {
          // first:  test if change between last and previous exceeds minimum threshold
          delta = Math.abs(last.value - avgPrevValue);
          if ( delta > config.minDelta && ( delta / avgPrevValue ) > config.minRatio ) {
            // then:  test if change between last and prev avg exceeds minimum threshold
            matched = true;
            double percentage = (delta / avgPrevValue) * 100.0;
            String caption = last.value > avgPrevValue ? "SLOWER" : "FASTER";
            ps.println("  " + caption + ": " + series.name + ": by " + percentage + "% of previous and previous average [" +
              "last=" + last.value + ", " +
              "prev=" + previous.value + ", " +
              "prev avg=" + avgPrevValue + "]"
            );
          }
        }
      }
      if (matched) {
        foundIssues = true;
      }
    }
    if (!foundIssues) {
      ps.println("  No issues");
    }
  }
  
}
