/*
 * Handles HTTP/2 frames through okhttp's PushObserver callbacks. NO_OP is a ready-made handler
 * that returns true for every request, header block and data frame, and does nothing on reset.
 */
package com.gh.accelerator.core;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.PushObserver;
import okio.BufferedSource;

public interface FrameHandler extends PushObserver {
    // Skips received data and accepts everything else.
    FrameHandler NO_OP = new FrameHandler() {
        public boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) throws IOException {
            // Skipping byteCount bytes consumes the frame payload from source rather than leaving
            // it unread.
            source.skip(byteCount);
            return true;
        }

        public boolean onRequest(int streamId, List<Header> headerBlock) {
            return true;
        }

        public boolean onHeaders(int streamId, List<Header> headerBlock, boolean inFinished) {
            return true;
        }


        public void onReset(int streamId, ErrorCode errorCode) {
        }
    };

}
