/*
 * Mutable export flags. compressed and checksummed take their defaults from GlobMatcher when an
 * instance is created, and the others start false.
 */
package app.core;

public final class ExportOptions {

    public boolean skipHeaders = false;
    public boolean compressed = GlobMatcher.isEnabled();
    public boolean encrypted = false;
    public boolean verbose = false;
    public boolean checksummed = GlobMatcher.isInverted();

}
