/*
 * Parses command-line options into directory roots, file extensions, a checksum length, a since
 * date and one output path, then writes an archive of matching files to that path and reports the
 * file count, size and elapsed time. Argument errors print a message and the usage text to stderr
 * and exit with status 1, while -help prints usage to stdout and exits with 0. As a Worker, an
 * instance keeps the mode it was built with and passes it into the SnapshotTask that acquire
 * returns; release returns a LoadTask for the same resource.
 */
package app.core;

import arc.licence.LicencedResource;
import arc.pc.Worker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * This is the entry point for the snapshot tool.
 *
 */
public class SnapshotTool implements Worker {

    /**
     * Options may appear in any order. Each option that takes a value consumes the next argument,
     * and the single bare argument becomes the output path. For example, "-d /a -e txt out.snap"
     * yields dirs [/a], extNames [txt] and output "out.snap".
     */
    public static void runSnapshot(String args[]) {

        if (args == null || args.length == 0) {
            System.err.println("Error: snapshot: missing arguments");
            printUsage(System.err);
            System.exit(1);
        }

        // These stay null when no option supplies them, so the ArchiveSpec built later keeps its
        // roots and extensions unset.
        Vector dirs = null;
        Vector extNames = null;
        String outputFileName = null;
        String sinceDate = null;
        // Long.MAX_VALUE acts as no limit, so checksums cover whole files unless -cslen gives a
        // smaller length.
        long checkSumLength = Long.MAX_VALUE;

        for (int i = 0; i < args.length; i++) {
            // Option names match case-insensitively, so "-D" and "-HELP" are accepted too.
            if (args[i].equalsIgnoreCase("-help")) {
                printUsage(System.out);
                System.exit(0);
            } else if (args[i].equalsIgnoreCase("-e")) {
                // Advances past the option name to its value; the bounds check catches an option
                // given as the last argument.
                i++;
                if (i >= args.length) {
                    System.err.println("Error: snapshot: missing value for extension argument '-e'");
                    printUsage(System.err);
                    System.exit(1);
                }
                if (extNames == null) {
                    extNames = new Vector();
                }
                extNames.add(args[i]);
            } else if (args[i].equalsIgnoreCase("-since")) {
                i++;
                if (i >= args.length) {
                    System.err.println("Error: snapshot: missing value for since argument '-since'");
                    printUsage(System.err);
                    System.exit(1);
                }
                // A repeated -since is rejected, unlike -d and -e, which accumulate.
                if (sinceDate != null) {
                    System.err.println("Error: snapshot: only one '-since' option supported.");
                    printUsage(System.err);
                    System.exit(1);
                }
                sinceDate = args[i];
            } else if (args[i].equalsIgnoreCase("-d")) {
                i++;
                if (i >= args.length) {
                    System.err.println("Error: snapshot: missing value for directory argument '-d'");
                    printUsage(System.err);
                    System.exit(1);
                }
                if (dirs == null) {
                    dirs = new Vector();
                }
                dirs.add(args[i]);
            } else if (args[i].equalsIgnoreCase("-cslen")) {
                i++;
                if (i >= args.length) {
                    System.err.println("Error: snapshot: missing value for check sum argument '-csum'");
                    printUsage(System.err);
                    System.exit(1);
                }
                try {
                    checkSumLength = Long.parseLong(args[i]);
                } catch (Throwable e) {
                    System.err.println(
                            "Error: snapshot: cannot convert csum length argument '-cslen' to long integer: "
                                    + e.getMessage());
                    System.exit(1);
                }
            } else {
                // Any other dash-prefixed argument is an unknown option. A second bare argument is
                // also an error, because only one output path is taken.
                if (args[i].startsWith("-")) {
                    System.err.println("Error: snapshot: invalid option: " + args[i]);
                    printUsage(System.err);
                    System.exit(1);
                } else {
                    if (outputFileName == null) {
                        outputFileName = args[i];
                    } else {
                        System.err.println("Error: snapshot: invalid argument " + args[i]);
                        printUsage(System.err);
                        System.exit(1);
                    }
                }
            }
        }

        // This is checked after the loop because the output path may appear anywhere among the
        // options.
        if (outputFileName == null) {
            System.err.println("Error: snapshot: missing output file name.");
            printUsage(System.err);
            System.exit(1);
        }

        File outputFile = new File(outputFileName);

        FileOutputStream out = null;
        // The output file is opened before any scanning, so an unwritable path stops the run
        // before work is done.
        try {
            out = new FileOutputStream(outputFile);
        } catch (Throwable e) {
            System.err.println(
                    "Error: snapshot: cannot open output file (" + outputFile.getAbsolutePath() + "): " + e.getMessage());
            System.exit(1);
        }
        try {
            // A single spec collects every -d directory, converted to a File, and every -e
            // extension.
            ArchiveSpec spec = new ArchiveSpec();
            if (dirs != null) {
                for (int i = 0; i < dirs.size(); i++) {
                    File dir = new File(dirs.get(i).toString());
                    if (spec.roots == null) {
                        spec.roots = new Vector();
                    }
                    spec.roots.add(dir);
                }
            }
            if (extNames != null) {
                for (int i = 0; i < extNames.size(); i++) {
                    String extName = extNames.get(i).toString();
                    if (spec.extensions == null) {
                        spec.extensions = new Vector();
                    }
                    spec.extensions.add(extName);
                }
            }
            // writeArchive takes a list of specs; here the list holds exactly one.
            Vector specs = new Vector(1);
            specs.add(spec);
            // A minimum modification time of zero means no date filter. Otherwise the since date,
            // parsed in the default time zone, becomes epoch milliseconds.
            long mtimeMin = 0;
            if (sinceDate != null) {
                try {
                    Date date = DateType.parseDateInDefaultZone(sinceDate);
                    mtimeMin = date.getTime();
                } catch (Throwable e) {
                    System.err.println("Error: snapshot: cannot parse since date for option '-since': " + e.getMessage());
                    System.exit(1);
                }
            }

            // The native library is loaded only after the arguments are validated and the output
            // is opened, just before writing.
            Platform.loadNativeLibrary();

            ArchiveWriter2 writer = new ArchiveWriter2();
            // Both writer settings must be in place before writeArchive runs; checksumLimit
            // carries the -cslen value.
            writer.warnOnly = true;
            writer.checksumLimit = checkSumLength;
            StopWatch sw = new StopWatch();
            // startTime is set right before the write, so the elapsed time covers the write alone.
            sw.startTime = TimeUtil.uptime();
            long numFiles = writer.writeArchive(out, mtimeMin, specs);
            ElapsedTime et = sw.stop();
            // bytes to gigabytes (2^30)
            double size = (double) writer.totalBytes / 1.073741824E09;
            // With totalBytes of 3221225472, the printed size is 3.0 GB. numFiles is the count
            // that writeArchive returned.
            System.out.println("Scanned " + numFiles + " file(s) - " + size + " GB - time of " + et);
        } catch (Throwable e) {
            // A failure while building the spec, parsing the date, loading the library or writing
            // is reported with its class and stack trace, and the process exits with status 1.
            System.err.println("Error: snapshot: processing error: " + e.getClass() + ": " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        } finally {
            // Closes the output after the write completes; an error during close is ignored.
            try {
                out.close();
            } catch (Throwable e) { /* ignore */
            }
        }
    }

    /**
     * Writes the help text to the given stream: stdout for -help, and stderr alongside error
     * messages.
     */
    private static void printUsage(PrintStream ps) {
        ps.println("Snapshot");
        ps.println();
        ps.println("  Synopsis:");
        ps.println();
        ps.println("    Snapshots the state of one or more directories. The snapshot");
        ps.println("    files can then be loaded into Mediaflux for analysis.");
        ps.println();
        ps.println("  Usage:");
        ps.println();
        ps.println("    snapshot -help");
        ps.println();
        ps.println("    snapshot [-d <directory>] [-e <extension>] [-cslen <length>] [-since <date>] <output file>");
        ps.println();
        ps.println("  Options:");
        ps.println();
        ps.println("    -help   Display this help and exit.");
        ps.println();
        ps.println("    -d      Directory to scan. If none specified will scan all");
        ps.println("            accessible storage. Many '-d' options may be specified.");
        ps.println();
        ps.println("    -e      File extension to include. If none specified, then will");
        ps.println("            snapshot all files. Many '-e' options may be specified.");
        ps.println();
        ps.println("    -cslen  The length of data used to calculate a check sum. Defaults");
        ps.println("            to the length of the file. Set to zero to disable check sum");
        ps.println("            computation.");
        ps.println();
        ps.println("    -since  Snapshot files modified since the given date. If not");
        ps.println("            specified, all files are scanned and recorded.");
        ps.println();

    }

    /**
     * Set at construction and passed unchanged to each SnapshotTask that acquire creates.
     */
    private int mode;

    public SnapshotTool(int mode) {
        this.mode = mode;
    }

    @Override
    public int size() {
        return 2;
    }

    @Override
    public ArchiveTransform acquire(LicencedResource resource) {
        // Each call builds a new SnapshotTask for the given resource with this instance's mode.
        return new SnapshotTask(resource, mode);
    }

    @Override
    public ArchiveTransform release(LicencedResource resource) {
        // Release produces a LoadTask for the resource, and the mode is not passed to it.
        return new LoadTask(resource);
    }

}
