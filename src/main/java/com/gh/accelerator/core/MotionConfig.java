package com.gh.accelerator.core;

import java.util.List;

/**
 * A saved record read back for playback: the record and the touches of its script, in order.
 */
public class MotionConfig {
    public final RecordInfo record;
    public final List<Chunk> chunks;

    public MotionConfig(RecordInfo record, List<Chunk> chunks) {
        this.record = record;
        this.chunks = chunks;
    }

    @Override
    public String toString() {
        return "MotionConfig { " + record.name + ", " + chunks.size() + " motions }";
    }
}
