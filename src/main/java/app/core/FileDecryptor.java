/*
 * A FileMatcher whose accept decrypts each matched file to a chosen destination, or in verify mode
 * only checks it. The destination is an explicit path, the source path itself, or the file's
 * relative location under an output directory, and an existing name gets a numeric suffix. Data is
 * streamed in 16 KB chunks, known failures are reported on the print stream, and accept returns
 * false for them.
 */
package app.core;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class FileDecryptor implements FileMatcher {

	private boolean decrypt;
	private PrintStream out;
	private String outputPath;
	private boolean toDirectory;
	private String outputDir;
	private File baseDir;
	private boolean createDirs;
	private byte[] key;
	private boolean verify;

	/**
	 * Constructs a decrytor.
	 */
	public FileDecryptor(boolean decrypt, PrintStream out, String outputPath, boolean toDirectory, String outputDir,
			File baseDir, boolean createDirs, byte[] key, boolean verify) {
		this.decrypt = decrypt;
		this.out = out;
		this.outputPath = outputPath;
		this.toDirectory = toDirectory;
		this.outputDir = outputDir;
		this.baseDir = baseDir;
		this.createDirs = createDirs;
		this.key = key;
		this.verify = verify;
	}

	@Override
	public final boolean accept(File file) {
		if (decrypt) {
			if (!EncryptionUtils.checkSource(file, false, out)) {
				EncryptionUtils.reportError(file.getAbsolutePath(), "Source may not be encrypted", out);
				return false;
			}

			// Without outputPath the destination starts as the source path, which normally exists,
			// so the suffix loop below picks a new name.
			String destination = (outputPath != null) ? (outputPath) : (file.getAbsolutePath());
			
			if (toDirectory) {
				destination = new File(outputDir).getAbsolutePath();
				
				String sourcePath = file.getAbsolutePath();
				String outputPath = baseDir.getAbsolutePath();
				PathParts parts;
				// The file's directory relative to baseDir, when present, is appended to outputDir
				// with its trailing separator trimmed and created if missing; a failed mkdirs
				// stops this file with an error report.
				parts = Filesystem.relativeParts(sourcePath, outputPath, false);
				if (parts.directory != null) {
					destination = Filesystem.join(destination, Filesystem.trimTrailing(parts.directory, File.separator),
							File.separator);

					File checkDirectory = new File(destination);
					if (!checkDirectory.exists()) {
						if (!checkDirectory.mkdirs()) {
							EncryptionUtils.reportError(file.getAbsolutePath(), "Could not create destination directory",
									out);
							return false;
						}
					}
				}

				destination = Filesystem.join(destination, file.getName(), File.separator);
			}
			else {
				// When the destination is an existing directory, the source file's name is
				// appended to it.
				File check = new File(destination);
				if (check.isDirectory() || (createDirs == false)) {
					if (createDirs == false)
						check.mkdirs();

					destination = Filesystem.join(new File(destination).getAbsolutePath(), file.getName(),
							File.separator);
				}
			}

			// Tries base, then base joined with 1, 2, and so on using '.' as separator, until no
			// file has that name; when base and its '1' variant both exist, the loop stops at the
			// '2' variant with counter left at 3.
			String base = destination;
			int counter = 1;
			while (new File(destination).exists()) {
				destination = Filesystem.join(base, Integer.toString(counter), ".");
				counter++;
			}

			BufferedOutputStream output;
			try {
				output = new BufferedOutputStream(new FileOutputStream(destination));
			} catch (FileNotFoundException ex) {
				// Only a 'permission denied' message, matched case-insensitively, is reported and
				// skipped; any other FileNotFoundException is rethrown unchecked.
				if (ex.getMessage().toLowerCase().contains("permission denied")) {
					// print permission denied error report
					EncryptionUtils.reportError(destination, "Permission Denied", false, out);
					return false;
				}

				throw sneakyThrow(ex);
			}

			FileInputStream input = null;
			try {
				input = new FileInputStream(file);
				// Each read goes through EncryptedInputStream built over the file with the
				// configured key; read returns -1 at the end, which ends the loop.
				DecryptingInputStream decrypt = new EncryptedInputStream(input, key);

				boolean done = false;
				while (!done) {
					// read the next 16 KB chunk
					byte[] buffer = new byte[16384];
					int byteCount;
					if ((byteCount = decrypt.read(buffer)) == -1) {
						done = true;
					}
					else {
						// write the portion read to disk
						output.write(buffer, 0, byteCount);
					}
				}

				decrypt.close();
				output.close();

				out.println();
				out.println(" Decryption success");
				out.println(" ------------------");
				out.println("    Source:         " + file.getAbsolutePath());
				out.println("    Destination:    " + destination);
			} catch (IOException ex) {
				// The cause is recognised from the message text: a BadPaddingException points to a
				// wrong password and an InvalidKeyException to a missing strong-encryption policy;
				// anything else prints a stack trace. Both streams are then closed quietly.
				if (ex.getMessage().contains("javax.crypto.BadPaddingException")) {
					EncryptionUtils.reportError(file.getAbsolutePath(), "Password supplied may be incorrect", out);
				} else if (ex.getMessage().contains("java.security.InvalidKeyException")) {
					EncryptionUtils.reportErrorWithHints(file.getAbsolutePath(), "Source encrypted using strong encryption",
							new String[]{"1. Enable support for strong encryption",
									"   Hint: Oracle's JCE Unlimited Strength extension",
									"2. Decrypt the source on the system with strong",
									"   encryption enabled" }, out);
				} else {
					ex.printStackTrace();
				}

				closeQuietly(input);
				closeQuietly(output);
				return false;
			}

			return true;
		} else if (verify) {
			EncryptionUtils.checkSource(file, true, out);
		}

		return true;
	}

	/**
	 * Ignores null and swallows close errors, so failing to close one stream cannot stop closing
	 * the other.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException ignored) {
			// nothing more can be done here
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
