/*
 * Holds one recorded motion step: an action code, a delay, a pointer count, and per-pointer
 * properties and coordinates. The toString method prints these values pointer by pointer.
 */
package com.gh.accelerator.core;

import android.view.MotionEvent;

import java.util.List;

public class Chunk extends MotionItem {
    public long delayMillis;
    public int action;
    public int pointerCount;
    public List<MotionEvent.PointerProperties> pointerProperties;
    public List<MotionEvent.PointerCoords> pointerCoords;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LightMotionEvent { ");
        builder.append("action=").append(action);
        builder.append(", delay=").append(delayMillis);
        builder.append(", pointerCount=").append(pointerCount);
        // Both lists must hold at least pointerCount entries, or get(i) throws; for pointerCount
        // 2, indexes 0 and 1 are read from each list.
        for (int i = 0; i < pointerCount; i++) {
            MotionEvent.PointerProperties properties = pointerProperties.get(i);
            MotionEvent.PointerCoords coords = pointerCoords.get(i);
            builder.append(", id[").append(i).append("]=").append(properties.id);
            builder.append(", x[").append(i).append("]=").append(coords.x);
            builder.append(", y[").append(i).append("]=").append(coords.y);
            builder.append(", toolType[").append(i).append("]=").append(properties.toolType);
        }
        return builder.toString();
    }
}
