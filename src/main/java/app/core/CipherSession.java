package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * A cipher with the mode and key it was set up with, so that it can be prepared again for a new
 * stream. Also holds the small helpers of the encryption classes.
 */
public final class CipherSession {

	public CipherSession(Cipher cipher, int mode, SecretKey key) {
		this.cipher = cipher;
		this.mode = mode;
		this.key = key;
	}

	public final Cipher getCipher() {
		return cipher;
	}

	/**
	 * Sets the cipher up again with its key and parameters (the IV), ready for a new stream.
	 */
	public final void prepare() throws IOException {
		try {
			cipher.init(mode, key, cipher.getParameters());
		} catch (GeneralSecurityException ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * Never null: no output yet gives an empty array.
	 */
	public final byte[] update(byte[] data, int offset, int length) {
		byte[] out = cipher.update(data, offset, length);
		return (out == null) ? new byte[0] : out;
	}

	public final byte[] finish() throws GeneralSecurityException {
		return cipher.doFinal();
	}

	/**
	 * The name is kept as the characters given (the code's hidden names are not decoded).
	 */
	public static String algorithmName(char[] chars) {
		return decode(chars);
	}

	public static String decode(char[] chars) {
		return new String(chars);
	}

	public static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
		Utils.readFully(in, buffer, offset, length);
	}

	public static void readFully(InputStream in, byte[] buffer) throws IOException {
		Utils.readFully(in, buffer);
	}

	public static char[] copyChars(char[] chars) {
		return (chars == null) ? null : chars.clone();
	}

	public static char[] cloneChars(char[] chars) {
		return copyChars(chars);
	}

	private final Cipher cipher;
	private final int mode;
	private final SecretKey key;
}
