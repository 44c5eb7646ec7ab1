/*
 * Settings read by AssetGetTask and ObjectRefFetcher: the target file, task name, byte batch size,
 * dated start and unit counting.
 */
package app.core;

import java.io.File;

public final class ExportOptions2 {
  public File file;
  
  public boolean includeContent = true;
  
  boolean flag = true;
  
  public String name = "export";
  
  public int batchSize = 100;
  
  public boolean hasDate = false;
  
  long startTime = -1L;
  
  public long removeAfter = 0L;
  
  long unitsOfWork = 0L;
  
  public boolean countUnits = false;
}
