package com.gh.accelerator.core;

/**
 * The recorder's own lifecycle, driven by MotionRecorderDialog.
 */
public interface MotionListener {
    void initHandlers();

    void resetBuffer();

    void onIdle();

    void onDismiss();
}
