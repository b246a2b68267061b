/*
 * Callbacks for the recorder's controls; an implementer gets one call per menu action, and the
 * interface sets no state or call order.
 */
package com.gh.accelerator.core;

/**
 * What the recording menu (RecordMenuDialog) drives: the recorder's start, stop, pause, resume and
 * exit.
 */
public interface RecordListener {
    void startRecording();

    void stopRecording();

    void pauseRecording();

    void resumeRecording();

    void exit();
}
