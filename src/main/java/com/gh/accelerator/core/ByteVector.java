package com.gh.accelerator.core;

/**
 * A growable byte array that bytecode and constant pool entries are appended to, big-endian.
 */
public class ByteVector {

    public byte[] data = new byte[64];

    public int length;

    public void putByte(final int b) {
        enlarge(1);
        data[length++] = (byte) b;
    }

    public void put11(final int b1, final int b2) {
        putByte(b1);
        putByte(b2);
    }

    public void putShort(final int s) {
        putByte(s >>> 8);
        putByte(s);
    }

    public void put12(final int b, final int s) {
        putByte(b);
        putShort(s);
    }

    public void putInt(final int i) {
        putShort(i >>> 16);
        putShort(i);
    }

    /** Writes the byte length, then the string in the class file's modified UTF-8. */
    public void putUTF8(final String value) {
        int byteLength = 0;
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            byteLength += c >= 1 && c <= 0x7F ? 1 : c <= 0x7FF ? 2 : 3;
        }
        putShort(byteLength);
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            if (c >= 1 && c <= 0x7F) {
                putByte(c);
            } else if (c <= 0x7FF) {
                put11(0xC0 | c >> 6, 0x80 | c & 0x3F);
            } else {
                putByte(0xE0 | c >> 12);
                put11(0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F);
            }
        }
    }

    private void enlarge(final int size) {
        if (length + size > data.length) {
            byte[] newData = new byte[Math.max(2 * data.length, length + size)];
            System.arraycopy(data, 0, newData, 0, length);
            data = newData;
        }
    }
}
