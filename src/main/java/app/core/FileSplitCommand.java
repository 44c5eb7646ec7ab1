package app.core;

import arc.utils.CommandLineArguments;

/**
 * Usage of the fsplit tool, which splits a file into parts and joins them back
 * (ArchiveFileInfo.splitFile, joinParts).
 */
public final class FileSplitCommand {

    public static void printUsage(CommandLineArguments arguments) {
        arguments.printUsage("fsplit", System.out);
    }
}
