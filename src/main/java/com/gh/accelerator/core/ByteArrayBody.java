/*
 * OkHttp request body that writes a slice of a byte array, contentLength bytes starting at offset,
 * under the given media type.
 */
package com.gh.accelerator.core;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class ByteArrayBody extends RequestBody {

    public final MediaType contentType;
    public final int contentLength;
    public final byte[] content;
    public final int offset;

    public ByteArrayBody(MediaType contentType, int contentLength, byte[] content, int offset) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.content = content;
        this.offset = offset;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // offset + contentLength must not exceed content.length. The array is kept, not copied, so
        // any change to it before sending shows in the body.
        sink.write(content, offset, contentLength);
    }
}
