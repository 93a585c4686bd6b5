package pl.ralmevel.applauncher;

class HexCodec {
    /**
     * Each pair of hex digits becomes one byte, so "0aff" gives {10, -1}. Null or odd-length input
     * returns null, and non-hex digits throw NumberFormatException.
     */
    static byte[] hexToBytes(String encodedKey) {
        if (encodedKey != null && encodedKey.length() % 2 == 0) {
            byte[] decodedKey = new byte[encodedKey.length() / 2];
            for (int i = 0; i < encodedKey.length(); i += 2) {
                decodedKey[i / 2] = (byte) Integer.parseInt(encodedKey.substring(i, i + 2), 16);
            }
            return decodedKey;
        }
        return null;
    }
}
