package com.gh.accelerator.core;

public class ByteUtils {

    /**
     * The first four bytes as a little-endian int: {0xB7, 0, 0, 0} gives 183.
     */
    public static int littleEndianToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
    }
}
