package com.gh.accelerator.core;

/**
 * The base of a recorded motion step (Chunk).
 */
public abstract class MotionItem {
}
