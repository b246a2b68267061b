package com.gh.accelerator.core;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public class QuietForwardingSink  extends ForwardingSink {

        /**
         * Once set, this is never cleared. Every later write, flush and close then bypasses the
         * delegate.
         */
        public boolean failed;

        public QuietForwardingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            if (failed) {
                // Skipping drains the source just as a successful write would, so callers see the
                // bytes consumed.
                source.skip(byteCount);
                return;
            }

            try {
                delegate().write(source, byteCount);
            } catch (IOException e) {
                failed = true;
                onIoError(e);
            }
        }

        @Override
        public void flush() {
            if (failed) {
                return;
            }

            try {
                delegate().flush();
            } catch (IOException e) {
                failed = true;
                onIoError(e);
            }
        }

        public void onIoError(IOException e) {
            // throw null raises NullPointerException, so unless this is overridden the first I/O
            // error surfaces as NPE after failed is set.
            throw null;
        }

        @Override
        public void close() {
            // After a failure the delegate is not closed through this sink.
            if (failed) {
                return;
            }

            try {
                super.close();
            } catch (IOException e) {
                failed = true;
                onIoError(e);
            }
        }

}
