/*
 * Records a file's name and modification time for display; the other constructor arguments are
 * accepted but not kept.
 */
package app.core;

import arc.platform.SystemAccount;

import java.util.Date;

public final class FileEntry {
    private String name;
    private long modifiedTime;

    public FileEntry(String arg1, long arg2, long arg4, long arg6, long arg8, SystemAccount arg10, SystemAccount arg11, long arg12, long arg14) {
    	this.name = arg1;
    	this.modifiedTime = arg6;
    }

    @Override
    public final String toString() {
    	// Produces text of the form "[name: mtime=<date>]", with the time formatted through Date.
    	return new StringBuilder().append(new StringBuilder().append(new StringBuilder().append("[").append(this.name).append(": ").toString()).append("mtime=").append(new Date(this.modifiedTime)).toString()).append("]").toString();
    }
}
