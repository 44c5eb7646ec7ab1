package arc.archive;

import app.core.ArchiveEntry2;
import app.core.ArchiveIterator;
import app.core.ListingVisitor;

import java.io.File;
import java.io.PrintStream;

/**
 * The archive list and extract tool that "--app aar" starts. It reads any archive type the
 * registry knows, chosen by the file's extension.
 */
public final class aar {

    /**
     * Lists the archive's entries, or extracts them with '-x'. Any error ends the JVM with status
     * 1; '-help' ends it with status 0.
     */
    public static void main(String[] args) {
        boolean extract = false;
        String dirName = null;
        String archiveName = null;

        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-help")) {
                printUsage(System.out);
                System.exit(0);
            } else if (args[i].equalsIgnoreCase("-l")) {
                extract = false;
            } else if (args[i].equalsIgnoreCase("-x")) {
                extract = true;
            } else if (args[i].equalsIgnoreCase("-d")) {
                i++;
                if (i >= args.length) {
                    fail("missing value for directory argument '-d'");
                }
                dirName = args[i];
            } else if (args[i].startsWith("-") || archiveName != null) {
                fail("invalid argument: " + args[i]);
            } else {
                archiveName = args[i];
            }
        }
        if (archiveName == null) {
            fail("missing archive file name.");
        }

        File archive = new File(archiveName);
        ArchiveIterator it = null;
        try {
            it = ArchiveRegistry.openArchive(archive, null);
            if (extract) {
                File dir = new File(dirName == null ? "." : dirName);
                long count = ArchiveEntry2.extractArchive(it, dir, true, true, true, false, null, false);
                System.out.println("Extracted " + count + " file(s) to " + dir.getAbsolutePath());
            } else {
                ListingVisitor listing = new ListingVisitor((byte) 0);
                it.visitEntries(listing, 0, Long.MAX_VALUE);
                System.out.println(listing.entryCount + " entry(s) - " + listing.totalBytes + " byte(s)");
            }
        } catch (Throwable e) {
            System.err.println("Error: aar: " + archive.getPath() + ": " + e.getMessage());
            System.exit(1);
        } finally {
            try {
                if (it != null) {
                    it.close();
                }
            } catch (Throwable e) { /* ignore */
            }
        }
    }

    private static void fail(String message) {
        System.err.println("Error: aar: " + message);
        printUsage(System.err);
        System.exit(1);
    }

    private static void printUsage(PrintStream ps) {
        ps.println("Archive (AAR) list, extract tool");
        ps.println();
        ps.println("  Usage:");
        ps.println();
        ps.println("    aar -help");
        ps.println("    aar [-l] <archive>");
        ps.println("    aar -x [-d <directory>] <archive>");
        ps.println();
        ps.println("  Options:");
        ps.println();
        ps.println("    -help   Display this help and exit.");
        ps.println("    -l      List the entries of the archive (the default).");
        ps.println("    -x      Extract the entries of the archive.");
        ps.println("    -d      Directory to extract into. Defaults to the current directory.");
        ps.println();
        ps.println("  The archive type is taken from the file extension: aar, zip, jar, tar, tar.gz.");
    }
}
