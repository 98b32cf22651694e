package com.talraren.byclima.service.sound;

/**
 * Conversions between bytes, hex symbols and multi-byte values used to build sound commands.
 */
public class ByteUtils {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    private ByteUtils() {}

    /**
     * Low 4 bits as an uppercase hex digit: 10 gives 'A'.
     */
    public static char halfByteToHexChar(byte halfByte) {
        // Masking keeps only the low 4 bits, so any byte, even a negative one, indexes inside the
        // 16-entry table.
        return HEX_CHARS[halfByte & 0xF];
    }

    /**
     * Hex digit in either case to its value 0..15: 'c' gives 12. Throws IllegalArgumentException
     * for anything else.
     */
    public static byte hexCharToByte(char hexChar) {
        int value = Character.digit(hexChar, 16);
        if (value < 0) {
            throw new IllegalArgumentException("Not a hex digit: " + hexChar);
        }
        // The value is 0..15 here, so the cast loses no bits.
        return (byte) value;
    }

    /**
     * Writes value big-endian over the whole array, high byte first, dropping bits that don't fit.
     * Example: 0x1234 into 2 bytes gives {0x12, 0x34}.
     */
    public static void storeIntIntoByteArray(byte[] dst, int value) {
        for (int i = dst.length - 1; i >= 0; i--) {
            dst[i] = (byte) (value & 0xFF);
            // Unsigned shift, so a negative value brings in no sign bits. 0x12345 into 2 bytes
            // gives {0x23, 0x45}, and the high 0x1 is dropped.
            value >>>= 8;
        }
    }
}
