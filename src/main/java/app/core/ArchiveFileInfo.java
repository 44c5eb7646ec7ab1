/*
 * Splits a large file into numbered part files and joins them back, and separately holds header
 * fields parsed from an archive's leading text lines. splitFile writes parts named
 * "<name>.part.<n>" next to each other in a target folder, and joinParts finds them again through
 * listParts, which keeps only names with a decimal suffix and sorts them by number. In both
 * directions, a failure removes the partial output before the exception is passed on. parse fills
 * path, size, mtime and charset from lines up to the first blank one.
 */
package app.core;

import arc.streams.StreamCopy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ArchiveFileInfo {

	/**
	 * Returns the number of parts written, or 0 when the file is missing or smaller than
	 * maxFileSize. The original file is left in place.
	 */
	public static long splitFile(File file, File dir, long maxFileSize)
			throws IOException {

		if (!file.exists()) {
			return 0;
		}

		// Part files left over from an earlier split are removed first.
		List<File> partFiles = listParts(dir, file.getName());
		// Any earlier parts are deleted before the size check, so a file that no longer needs
		// splitting keeps no stale parts.
		if (ReadBuffer.isNotEmpty(partFiles)) {
			for (File part : partFiles) {
				FileUtils.deleteQuietly(part);
			}
			// Cleared so the catch block below deletes only parts written by this call.
			partFiles = null;
		}
		try {
			long size = file.length();
			// A file exactly maxFileSize long is still split, into a single part.
			if (size < maxFileSize) {
				return 0;
			}
			long n = size;
			FileInputStream fin = new FileInputStream(file);
			try {
				long i = 0;
				// Each pass takes at most maxFileSize bytes from n, so maxFileSize must be
				// positive for the loop to end. For example, 250 bytes with a limit of 100 gives
				// .part.0 (100), .part.1 (100) and .part.2 (50), and the method returns 3.
				while (n > 0) {
					long s = n;
					if (s > maxFileSize) {
						s = maxFileSize;
					}
					File pf = new File(dir, file.getName() + ".part." + (i++));
					// The part is recorded before it is written, so a part that fails halfway is
					// also deleted.
					partFiles = ReadBuffer.appendItem(partFiles, pf);
					StreamCopy.copyToFile(new SizedInputStream(fin, s), pf);
					n -= s;
				}
				return i;
			} finally {
				fin.close();
			}
		} catch (Throwable t) {
			if (partFiles != null) {
				for (File part : partFiles) {
					FileUtils.deleteQuietly(part);
				}
			}
			throw t;
		}
	}

	/**
	 * Reads the parts from the folder that holds file and writes the joined result to dir under
	 * the same name. Returns the part count, or 0 if no parts exist.
	 */
	public static long joinParts(File file, File dir) throws IOException {

		List<File> partFiles = listParts(file.getAbsoluteFile().getParentFile(), file.getName());
		if (ReadBuffer.isNullOrEmpty(partFiles)) {
			return 0;
		}
		try {
			FileOutputStream fout = new FileOutputStream(new File(dir,
					file.getName()));
			try {
				for (File partFile : partFiles) {
					FileInputStream fin = new FileInputStream(partFile);
					try {
						StreamCopy.copy(fin, fout);
					} finally {
						fin.close();
					}
				}
			} finally {
				fout.close();
			}
		} catch (Throwable t) {
			// On failure the partly joined output is deleted, and the parts are kept for a retry.
			FileUtils.deleteFile(new File(dir, file.getName()), false);
			throw t;
		}
		// The parts are deleted only after the output stream closed without error.
		for (File partFile : partFiles) {
			FileUtils.deleteQuietly(partFile);
		}
		return partFiles.size();
	}

	private static List<File> listParts(File dir, String name) {

		String prefix = name + ".part.";
		File[] files = dir.listFiles(new PartFileFilter(prefix));
		if (files == null || files.length == 0) {
			return null;
		}
		List<File> partFiles = ReadBuffer.listOf(files);
		// The sort is numeric, so .part.10 comes after .part.2 rather than before it as a plain
		// name sort would place it.
		Collections.sort(partFiles, new PartNumberComparator(prefix));
		return partFiles;
	}

	private String path = null;
	private Long size = null;
	private Date mtime = null;
	private String charset;

	public String getPath() {

		return path;
	}

	public Long getSize() {

		return size;
	}

	public Date getMtime() {

		return mtime;
	}

	protected void setMtime(Date mtime) {

		this.mtime = mtime;
	}

	/**
	 * An unknown or malformed charset name makes Charset.forName throw at this point, not when
	 * setCharset is called.
	 */
	public Charset getCharset() {

		if (charset == null) {
			return null;
		}
		return Charset.forName(charset);
	}

	protected void setCharset(String charset) {

		this.charset = charset;
	}

	// Reads header lines of the form "<prefix> <name>=<value>" up to the
	// first blank line.
	public static ArchiveFileInfo parse(SeekableInputStream in)
			throws IOException {

		ArchiveFileInfo afi = new ArchiveFileInfo();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,
				"UTF-8"));
		String line = reader.readLine();
		// Reading stops at the first blank line or at end of stream. Lines without a space or
		// without '=' are skipped, and unknown names are ignored.
		while (!StringJoiner.isBlankOrNull(line)) {
			int idx = line.indexOf(' ');
			if (idx != -1) {
				String optionLine = line.substring(idx + 1);
				int idx1 = optionLine.indexOf('=');
				if (idx1 != -1) {
					String name = optionLine.substring(0, idx1);
					// The split is at the first '=', so the value itself may contain '='.
					String value = optionLine.substring(idx1 + 1);
					switch (name) {
					case "size":
						afi.size = Long.parseLong(value);
						break;
					case "mtime":
						Double ds = Double.parseDouble(value);
						// mtime is in seconds and may have a fraction. For example, "1.5" becomes
						// 1500 milliseconds.
						Date d = new Date((long) (ds * 1000.0d));
						afi.setMtime(d);
						break;
					case "path":
						afi.path = value;
						break;
					case "charset":
						afi.setCharset(value);
						break;
					}
				}
			}
			line = reader.readLine();
		}
		return afi;
	}

}
