/*
 * Stand-in for the servers' encryption of personal ids and names in the files the app downloads:
 * the settings of the app's database/AES.java (AES/CBC/PKCS5Padding, its key and IV literals,
 * Base64 on one line), so that the app decrypts them and its ciphertext joins match.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Aes {
    private static final String KEY = "YOUR_AESKEY_HERE";
    private static final String IV = "YOUR_AES_IV_HERE";

    private Aes() {
    }

    /** The text as the app's AES.EncryptAES writes it. */
    static String encrypt(String value) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
