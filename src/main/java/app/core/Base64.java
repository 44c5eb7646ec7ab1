package app.core;

import java.nio.charset.StandardCharsets;

/**
 * Base-64 encoding of bytes and of strings (as UTF-8), over java.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * With lineBreaks, the output is broken into lines of 64 characters.
     */
    public static String encode(byte[] data, boolean lineBreaks) {
        return lineBreaks ? java.util.Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(data) : encode(data);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decodeToBytes(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static String decodeToString(String data) {
        return new String(decodeToBytes(data), StandardCharsets.UTF_8);
    }
}
