/*
 * Unlocks an encrypted bundle in two stages. First, read deserialises a list of nonce, content-key
 * table and encrypted payload. It derives a key id by encrypting the nonce with the user key,
 * decrypts the matching content key, and decrypts the payload with it at once. Second,
 * createClassLoader deserialises that payload into a sorted path-to-bytes map and wraps it in a
 * BundleClassLoader. Both stages deserialise through a stream that admits only a fixed set of
 * classes.
 */
package pl.ralmevel.applauncher;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptedBundle {
    /**
     * Only these lists, maps, strings and byte arrays may appear in either serialised stream;
     * anything else stops reading with InvalidClassException.
     */
    private static final Set<String> BUNDLE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.ArrayList",
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.TreeMap",
            "java.lang.String",
            "[B"));

    private final byte[] decryptedData;

    private EncryptedBundle(ArrayList<?> value, Key userKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BundleException {

        // Indexes 0, 1 and 2 must hold the nonce, the content-key map and the payload; other
        // shapes fail with a cast or index exception.
        byte[] nonce = (byte[]) value.get(0);
        Map<byte[], byte[]> contentKeys = MapConverter.toByteArrayMap((Map) value.get(1));
        decryptedData = AesUtil.decryptWithRawKey((byte[]) value.get(2), decryptContentKey(contentKeys, nonce, userKey));
    }

    public static EncryptedBundle read(InputStream inputStream, String key)
            throws IOException, ClassNotFoundException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BundleException {

        // An odd-length or null hex string gives null bytes, and a bad key length gives a null
        // key; both are reported as BundleException.
        Key userKey = AesUtil.createKey(HexCodec.hexToBytes(key));

        if (userKey == null) {
            throw new BundleException("Null key");
        }

        try (ObjectInputStream objectInputStream = createObjectInputStream(new BufferedInputStream(inputStream))) {
            return new EncryptedBundle((ArrayList) objectInputStream.readObject(), userKey);
        }
    }

    private byte[] decryptContentKey(Map<byte[], byte[]> keys, byte[] nonce, Key userKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BundleException {

        byte[] keyId = AesUtil.encrypt(nonce, userKey);

        // byte[] keys compare by identity inside a map, so the id is found by scanning entries
        // with Arrays.equals instead of calling get.
        for (Map.Entry<byte[], byte[]> entry : keys.entrySet()) {
            if (Arrays.equals(entry.getKey(), keyId)) {
                return AesUtil.decrypt(entry.getValue(), userKey);
            }
        }

        throw new BundleException("Invalid key");
    }

    public BundleClassLoader createClassLoader() throws IOException, ClassNotFoundException {
        // Each call deserialises the payload anew and builds a fresh loader.
        try (ObjectInputStream objectInputStream = createObjectInputStream(new ByteArrayInputStream(decryptedData))) {
            Map<String, byte[]> entries = MapConverter.toSortedMap((Map) objectInputStream.readObject());
            return new BundleClassLoader(getClass().getClassLoader(), entries);
        }
    }

    private static ObjectInputStream createObjectInputStream(InputStream inputStream) throws IOException {
        return new ObjectInputStream(inputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!BUNDLE_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in bundle");
                }
                return super.resolveClass(desc);
            }
        };
    }
}
