package app.core;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class StreamCipherTest {

    /** --app encrypt: the salt and algorithm names stay hidden (empty), so the JCE refuses them. */
    @Test
    void encryptStopsWithTheJceError() {
        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class, () -> StreamCipher.encrypt(
                Cipher.ENCRYPT_MODE, "pw".toCharArray(), new ByteArrayInputStream(new byte[8]), new ByteArrayOutputStream()));
        assertTrue(ex.getMessage().contains("salt"), ex.getMessage());
    }
}
