package com.gh.accelerator.core;

import java.io.InputStream;

import okio.Buffer;

public class BufferInputStream extends InputStream {
    private final Buffer buffer;

    public BufferInputStream(Buffer buffer){
        this.buffer = buffer;
    }

    @Override
    public int available() {
        // size is a long; clamp it to the int range
        return (int) Math.min(buffer.size(), Integer.MAX_VALUE);
    }

    @Override
    public int read() {
        if (buffer.size() > 0) {
            // Masking maps byte -1 to 255, so only an empty buffer returns the end-of-stream value
            // -1.
            return buffer.readByte() & 0xff;
        }
        return -1;
    }

    @Override
    public int read(byte[] data, int offset, int byteCount) {
        // The return value comes straight from the buffer, including its end-of-stream result.
        return buffer.read(data, offset, byteCount);
    }

    @Override
    public void close() {
        // buffer doesn't need to close.
    }

    @Override public String toString() {
        return buffer + ".inputStream()";
    }

}
