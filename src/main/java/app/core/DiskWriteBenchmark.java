/*
 * Measures how long a disk takes to write fixed-size blocks and, optionally, to force them to
 * storage. main parses the options, then writes nb-blocks blocks of bytes set to 1 into a
 * temporary file in the destination directory through a FileChannel at explicit offsets. When
 * fsync or fdatasync is set, it forces the channel after every nb-blocks-before-sync writes. It
 * then prints counts, totals, averages and rates for the writes, the syncs and the whole run. With
 * async-sync the forces go through a ForceRequest instead of direct force calls. The instance
 * members keep a lazily created list of lock requests and a label, and main does not use them.
 */
package app.core;

import arc.lock.Lock;
import arc.utils.CommandLineArguments;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class performs a benchmark (performance test) on the disk subsystem.
 * Blocks are written to a temporary file in the <b>dst</b> (destination)
 * directory, optionally synchronizing after a number of writes, and timing
 * statistics for the writes, the syncs and the whole run are printed.
 * 
 * <pre>
 * {@code
 * -fdatasync <dst>
 * }
 * </pre>
 * 
 * The program is also equipped with additional command-line options (run the
 * program with the -help command-line switch for details). The file position
 * wraps around to the beginning once the maximum file size is exceeded.
 */
public class DiskWriteBenchmark {

    /**
     * Tool entry point.
     */
    public static void main(String[] args) {

        // Declares three sync switches, five numeric options and the single positional dst
        // argument. The parse step checks args against these, and a syntax error there is handled
        // by the ExSyntax catch below.
        CommandLineArguments cla = new CommandLineArguments();
        cla.addHelpSwitch("help", "Display command help");
        cla.addSwitch("fsync",  "Synchronize after writes");
        cla.addSwitch("fdatasync", "Synchronize (data only) after writes");
        cla.addSwitch("async-sync", "Request asynchronous synchronisation after each write.");
        cla.addOption("block-size", IntegerType.positive, "The I/O block size. Defaults to 512.");
        cla.addOption("block-spacing", IntegerType.nonNegative, "The number of blocks (spacing) between each block written.");
        cla.addOption("nb-blocks", IntegerType.positive, "Number of blocks to perform I/O");
        cla.addOption("nb-blocks-before-sync", IntegerType.positive, "If synchronizing, then then number of writes/blocks to perform before synchronizing.");
        cla.addOption("max-file-size", LongType.nonNegative, "Maximum file size before wrapping to beginning. Not set by default.");
        cla.addArgument("dst", "The destination directory where the test is to be performed.");
        try {
            
            // Parse the command-line arguments.
            cla.parse(args);
            
            // Help is checked only after parsing, so a malformed command line reports its syntax
            // error first. The help path exits with status 1, the same status as a failure.
            if (cla.isSwitchSet("help")) {
                printUsage(cla);
                System.exit(1);
            }
            
            // When an option is absent these defaults apply: 512-byte blocks, a spacing of 1
            // (which makes the writes contiguous), one block written, and a sync after every
            // write.
            int  blockSize     = cla.getIntegerOption("block-size", 512);
            int  blockSpacing  = cla.getIntegerOption("block-spacing", 1);
            int  nbBlocks      = cla.getIntegerOption("nb-blocks", 1);
            int  blocksPerSync = cla.getIntegerOption("nb-blocks-before-sync", 1);
            // Without max-file-size the wrap check below compares against the largest long value.
            long maxFileSize   = cla.getLongOption("max-file-size", Long.MAX_VALUE);
            // Both sync switches may be set at once; fsync then wins, because each force site
            // tests isFS first and only otherwise does a data-only force.
            boolean isFS         = cla.isSwitchSet("fsync");
            boolean isFDS        = cla.isSwitchSet("fdatasync");
            boolean useRequests  = cla.isSwitchSet("async-sync");
            String  destDir    = cla.getArgument(0);
            
            
            /* We initialize a temporary file in the specified directory.
             * An exception is thrown if the destination directory doesn't
             * exist.
             */
            File tmpFile = null;
            // The directory is checked before createTempFile so that a missing directory gives a
            // message naming the path; that exception reaches the Throwable handler.
            File testDir = new File(destDir);
            if (!testDir.exists()) {
                throw new Exception ("Destination directory does not exist: " + testDir);
            }
            // createTempFile generates a unique name with prefix performance and suffix .dat, so
            // repeated runs in one directory do not collide.
            tmpFile = File.createTempFile("performance", ".dat", testDir);
            
            // From here on the outer finally deletes the temporary file, whether the run completes
            // or throws.
            try {
                
                // Opened read-write; the inner finally closes it before the outer finally deletes
                // the file.
                RandomAccessFile raf = new RandomAccessFile(tmpFile, "rw");
                try {
                    FileChannel fch = raf.getChannel();
                    // request stays null unless async-sync is set. Each sync site below branches
                    // on it, using direct force calls when it is null and ForceRequest calls
                    // otherwise.
                    ForceRequest request = null;
                    if (useRequests) {
                        request = new ForceRequest(fch, 0L, isFS, null);
                    }
                    // One buffer, over a block whose bytes are all 1, is reused for every write;
                    // its contents never change.
                    byte[] data = new byte[blockSize];
                    Arrays.fill(data, (byte)1);
                    ByteBuffer buf = ByteBuffer.wrap(data);

                    // Perform the writes.
                    long totalWriteNanoTime = 0;
                    long totalSyncNanoTime = 0;
                    long totalWriteOperations = 0;
                    long totalWriteBytes = 0;
                    long totalSyncOperations = 0;
                    long totalSyncBytes = 0;          
                    // Overall timing starts after the file is open and the buffer is ready, and it
                    // ends before any report is printed. Setup and printing are therefore
                    // excluded.
                    long writeStart = System.nanoTime();
                    
                    // Despite its name, this counts upward the writes since the last sync. It is
                    // reset to 0 after each sync, and what remains after the loop decides whether
                    // a final sync is needed. Example: nb-blocks 10 at 4 per sync gives syncs
                    // after writes 4 and 8, leaving 2 for the final sync.
                    long syncCountdown = 0;
                    // Writes use explicit offsets, so the channel's own position is never
                    // consulted.
                    long nextFilePosition = 0L;
                    for (int i=0; i<nbBlocks; i++) {
                        
                        // Rewinds the buffer because each write advances its position to the
                        // limit. Without this, every write after the first would have no bytes
                        // left to write.
                        buf.position(0);
                        
                        // [1] Write the data
                        long preOpNanoSecs = TimeUtil.nanoTime();
                        // Only the write call is timed. The byte total adds blockSize for each
                        // write, whatever count the call returns.
                        fch.write(buf, nextFilePosition);
                        long postOpNanoSecs = TimeUtil.nanoTime();
                        totalWriteNanoTime += postOpNanoSecs - preOpNanoSecs;
                        totalWriteOperations++;
                        totalWriteBytes += blockSize;

                        // [2] If syncing, then sync after threshold
                        if (isFS || isFDS) {
                            syncCountdown++;
                            // The sync runs when the counter equals blocksPerSync. That option is
                            // declared positive and defaults to 1, so the counter always reaches
                            // it.
                            if  (syncCountdown == blocksPerSync) {
                                preOpNanoSecs = TimeUtil.nanoTime();
                                // force(true) also flushes file metadata and force(false) flushes
                                // only file content, matching the fsync and fdatasync switches.
                                if (request == null) {
                                    if (isFS) {
                                        fch.force(true);
                                    } else if (isFDS) {
                                        fch.force(false);
                                    }
                                } else {
                                    // On the request path only the requestForce call is timed
                                    // here; the time spent in completeForces is added after the
                                    // loop.
                                    request.requestForce();
                                }
                                postOpNanoSecs = TimeUtil.nanoTime();
                                totalSyncNanoTime += postOpNanoSecs - preOpNanoSecs;
                                totalSyncOperations++;
                                // Adds the bytes covered by this sync, which are blockSize times
                                // the writes since the previous sync, e.g. 512 × 4 = 2048.
                                totalSyncBytes += blockSize * syncCountdown;
                                syncCountdown = 0;
                            }
                        }
                        
                        // [3] Position next file write. 
                        //     (Reset file position to 0 if we have reached limit)
                        nextFilePosition += blockSize * blockSpacing;
                        // The stride is blockSize times blockSpacing, so 512-byte blocks at
                        // spacing 2 land at 0, 1024, 2048. The test is strictly greater, so a
                        // block can still start exactly at maxFileSize. Example: 512-byte blocks,
                        // spacing 1 and a maximum of 1024 give offsets 0, 512 and 1024. The next
                        // offset, 1536, exceeds 1024, so writing returns to 0 and the file grows
                        // to 1536 bytes.
                        if (nextFilePosition > maxFileSize) {
                            nextFilePosition = 0;
                        }
                        
                    }
                    
                    // forceOps becomes the issued count in the sync report. It is the local sync
                    // count on the direct path, or the value completeForces returns on the request
                    // path.
                    long forceOps;
                    if (request == null) {
                        // Forces the writes left after the last threshold, so all data is flushed
                        // before timing ends. Continuing the example of 10 blocks at 4 per sync,
                        // this third sync covers 2 blocks, giving 3 syncs and 512 × 10 = 5120
                        // synced bytes.
                        if ((isFS || isFDS) && syncCountdown > 0) {

                            // Sync, and if we have a countdown of at least 1, then sync
                            long preForceNanoTime;
                            long postForceNanoTime;
                            preForceNanoTime = TimeUtil.nanoTime();
                            if (isFS) {
                                fch.force(true);
                            } else if (isFDS) {
                                fch.force(false);
                            }
                            postForceNanoTime = TimeUtil.nanoTime();
                            totalSyncNanoTime += (postForceNanoTime - preForceNanoTime);
                            totalSyncOperations++;
                            totalSyncBytes += blockSize * syncCountdown;

                        }
                        forceOps = totalSyncOperations;
                    } else {
                        // On the request path no trailing force is issued here and the sync count
                        // and bytes are left unchanged. Only the time spent in completeForces is
                        // added to the sync total.
                        long wnt = TimeUtil.nanoTime();
                        forceOps = request.completeForces();
                        long nnt = TimeUtil.nanoTime();
                        totalSyncNanoTime += nnt-wnt;
                    }
                    
                    long overAllEndTime = System.nanoTime();
                    long overallNanoTime = overAllEndTime - writeStart;

                    // Nanoseconds become seconds by floating-point division by 10^9. Averages also
                    // divide in double arithmetic, so a zero count prints NaN or Infinity instead
                    // of throwing.
                    double overallSecs = ((double)overallNanoTime) / 1000000000;
                    
                    double writeSecs  = ((double)totalWriteNanoTime) / 1000000000;
                    double avgWriteNanoTime = ((double)totalWriteNanoTime) / ((double)totalWriteOperations);
                    
                    System.out.println ("Writes:");
                    System.out.println ("  Total:       " + totalWriteOperations);
                    System.out.println ("  Total Size:  bytes=" + totalWriteBytes + " [" + DataSizes.formatBytes(totalWriteBytes) + "]");
                    System.out.println ("  Total Time:  " + totalWriteNanoTime + " nanosecs, " + writeSecs + " secs");
                    System.out.println ("  Avg Time:    " + avgWriteNanoTime + " nanosecs, " + (writeSecs/totalWriteOperations) + " secs");
                    System.out.println ("  Rate (Size): " + DataSizes.rateValue(totalWriteBytes, writeSecs) + " " + DataSizes.rateUnit(totalWriteBytes, writeSecs));
                    System.out.println ("  Rate (IO):   " + ((double)totalWriteOperations/writeSecs) + " per second");
                    System.out.println ();
                    System.out.println ();
                    
                    // The sync section is printed only when fsync or fdatasync is set, even if
                    // async-sync was requested.
                    if (isFS || isFDS) {
                        
                        double syncSecs  = ((double)totalSyncNanoTime) / 1000000000;
                        double avgSyncNanoTime = ((double)totalSyncNanoTime) / ((double)totalSyncOperations);
                        
                        System.out.println ("Syncs:");
                        System.out.println ("  Total:       " + totalSyncOperations + " [issued=" + forceOps + "]");
                        System.out.println ("  Total Size:  bytes=" + totalSyncBytes + " [" + DataSizes.formatBytes(totalSyncBytes) + "]");
                        System.out.println ("  Total Time:  " + totalSyncNanoTime + " nanosecs, " + syncSecs + " secs");
                        System.out.println ("  Avg Time:    " + avgSyncNanoTime + " nanosecs, " + (syncSecs/totalSyncOperations) + " secs");
                        System.out.println ("  Rate (Size): " + DataSizes.rateValue(totalSyncBytes, syncSecs) + " " + DataSizes.rateUnit(totalSyncBytes, syncSecs));
                        System.out.println ("  Rate (IO):   " + ((double)totalSyncOperations/syncSecs) + " per second");
                        System.out.println ();
                        System.out.println ();

                    }
                    
                    // Overall averages are per block when not syncing and per sync when syncing;
                    // e.g. 10 blocks at 4 per sync divide the overall time by 3.
                    long unitCount = totalWriteOperations;
                    String unitDesc = "blocks";
                    if (isFS || isFDS) {
                        unitCount = totalSyncOperations;
                        unitDesc = "syncs [of " + blocksPerSync + " block(s)]";
                    }

                    double avgOverallNanoTime = ((double) overallNanoTime) / ((double)unitCount);
                    
                    System.out.println ("Overall:")                                                                                       ;
                    System.out.println ("  Total:       " + unitCount + " " + unitDesc)                                                           ;
                    System.out.println ("  Total Time:  " + overallNanoTime + " nanosecs, " + overallSecs + " secs")                        ;
                    System.out.println ("  Avg Time:    " + avgOverallNanoTime + " nanosecs, " + (overallSecs/unitCount) + " secs")        ;
                    // The overall size rate always uses the bytes written, not the bytes synced.
                    System.out.println ("  Rate (Size): " + DataSizes.rateValue(totalWriteBytes, overallSecs) + " " + DataSizes.rateUnit(totalWriteBytes, overallSecs))  ;
                    System.out.println ("  Rate (IO):   " + ((double)unitCount/overallSecs) + " per second")                              ;

                    // Runs only after the report is printed and before the finally blocks close
                    // and delete the file; an exception earlier skips it.
                    ForceQueue.shutdown();

                } finally {
                    raf.close();
                }
            } finally {
                tmpFile.delete();
            }

        } catch (CommandLineArguments.ExSyntax exSyntax) {
            // A syntax error prints the parser message and the usage, then exits with status 1.
            System.out.println(exSyntax.getMessage());
            System.out.println();
            printUsage(cla);
            System.exit(1);
            
        } catch (Throwable th) {
            // Any other failure, such as a missing destination directory or an I/O error, prints
            // its stack trace and exits with status 1.
            th.printStackTrace();
            System.exit(1);
        }
        
    }
    
    /**
     * Prints the option help to standard output, passing the name io to the parser's usage
     * printer.
     */
    private static void printUsage(CommandLineArguments cla) {
        cla.printUsage("io", System.out);
    }
    
    //// INSTANCE MEMBERS ////
    
    private List requests = null;
    /**
     * Null until setLabel is called.
     */
    private String label = null;
    
    public DiskWriteBenchmark() {
    }
    
    /**
     * Creates the list on the first call, so getRequests returns null until a request has been
     * added. Duplicates and null requests are stored as given.
     */
    public void addRequest(Lock.Request req) {
        if (requests == null) {
            requests = new ArrayList();
        }
        requests.add(req);
    }
    
    /**
     * Returns the internal list itself, not a copy, so changes made by the caller affect this
     * object. Returns null before any addRequest.
     */
    public List getRequests() {
        return requests;
    }
    
    public String getLabel() {
        return label;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }

    
}
