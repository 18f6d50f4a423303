package ro.gallabex.accessbox.sdk.utils;

/**
 * Converts between the hex text of box commands and replies and the bytes sent over Bluetooth.
 */
public class HexStringUtils {

    public static byte[] hexStringToBytes(String hex) {
        // Two hex digits make one byte, so an odd final digit is dropped: "ABC" gives one byte. A
        // non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Uppercase and always two digits, with the byte read as unsigned: -1 gives "FF" and
            // 10 gives "0A".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
