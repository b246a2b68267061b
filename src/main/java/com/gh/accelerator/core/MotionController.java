package com.gh.accelerator.core;

/**
 * Runs the accelerator panel and its motion page.
 */
public class MotionController {
    public int appliedScale;

    public static class Holder {
        public static final MotionController INSTANCE = new MotionController();
    }
}
