/*
 * Builds AES keys from raw bytes and runs one-shot encrypt or decrypt calls. Each call gets a
 * fresh Cipher for the bare name "AES", so no cipher state is shared between calls.
 */
package pl.ralmevel.applauncher;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class AesUtil {
    /**
     * Returns null instead of throwing for null, empty or unusable key bytes, so callers only need
     * a null check.
     */
    static Key createKey(byte[] key) {
        if (key == null || key.length == 0) {
            return null;
        }

        try {
            Key aesKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            // Initialising a throwaway cipher makes a key of a length AES rejects, such as 10
            // bytes, fail here and return null; 16, 24 or 32 bytes pass.
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            return aesKey;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    static byte[] decryptWithRawKey(byte[] data, byte[] encodedKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = new SecretKeySpec(encodedKey, "AES");
        return decrypt(data, key);
    }

    static byte[] decrypt(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    static byte[] encrypt(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
