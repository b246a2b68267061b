package com.gh.accelerator.core;

import java.util.List;

public interface FrameHandler {
    // Skips received data and accepts everything else.
    FrameHandler NO_OP = new FrameHandler() {
        public boolean onData(int switchParser, FrameSource source, int byteCount, boolean inFinished) {
            // The bytes are still consumed, so reading resumes after this frame's payload.
            source.skip(byteCount);
            return true;
        }

        public boolean onRequestHeaders(int switchParser, List<Header> headerBlock) {
            return true;
        }

        public boolean onHeaders(int switchParser, List<Header> headerBlock, boolean inFinished) {
            return true;
        }


        // Stream resets are ignored.
        public void onRstStream(int switchParser, CacheEntry clientEntry) {
        }
    };

}
