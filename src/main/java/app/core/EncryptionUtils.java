package app.core;

import arc.utils.CommandLineArguments;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Reports of the pencrypt tool (check and decrypt of persistently encrypted files), in the layout
 * of FileDecryptor's success report.
 */
public class EncryptionUtils {

	public static void printUsage(CommandLineArguments arguments) {
		arguments.printUsage("pencrypt", System.out);
	}

	/**
	 * Whether the file starts with the magic number of an encrypted stream (see
	 * EncryptedInputStream); an unreadable file is not. With report set, the result is printed.
	 */
	public static boolean checkSource(File file, boolean report, PrintStream out) {
		boolean encrypted;
		byte[] magic = new byte[8];
		try (InputStream in = new FileInputStream(file)) {
			encrypted = Utils.readAvailable(in, magic, 0, 8) == 8 && ByteUtil.readLong(magic, 0) == 401515510636L;
		} catch (Throwable t) {
			encrypted = false;
		}
		if (report) {
			out.println();
			out.println(" Check");
			out.println(" -----");
			out.println("    Source:         " + file.getAbsolutePath());
			out.println("    Encrypted:      " + (encrypted ? "yes" : "no"));
		}
		return encrypted;
	}

	public static void reportError(String sourcePath, String message, PrintStream out) {
		reportError(sourcePath, message, true, out);
	}

	/**
	 * isSource tells whether the path is the source or the destination of the failed decryption.
	 */
	public static void reportError(String path, String message, boolean isSource, PrintStream out) {
		out.println();
		out.println(" Decryption failure");
		out.println(" ------------------");
		out.println((isSource ? "    Source:         " : "    Destination:    ") + path);
		out.println("    Error:          " + message);
	}

	public static void reportErrorWithHints(String sourcePath, String message, String[] hints, PrintStream out) {
		reportError(sourcePath, message, true, out);
		for (int i = 0; i < hints.length; i++) {
			out.println((i == 0 ? "    Hints:          " : "                    ") + hints[i]);
		}
	}
}
