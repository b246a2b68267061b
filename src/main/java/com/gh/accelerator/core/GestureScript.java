package com.gh.accelerator.core;

import android.view.MotionEvent;

import java.io.File;
import java.util.List;

/**
 * One export of a recording (run by ZipExportTask): the recorded events, the temporary .lua file
 * the script is written to, the .lua.zip it ends in, the count of written lines, the time the
 * export took, and the output told of progress, failure and success.
 */
public class GestureScript {
    public List<Chunk> actions;
    public File file;
    public File tempFile;
    public int index;
    public long lastTime;
    public Output output;
    public ZipExportTask task;

    public interface Output {
        void onProgress(int index, String line);

        void onError(Throwable t);

        void onFinish(File file, long duration, int index);
    }

    /**
     * Turns the recorded events into the Lua script, one line per event:
     * <pre>
     * motion(action, delay, {id, toolType, x, y}, {id, toolType, x, y}, ...)
     * </pre>
     * action is the event's MotionEvent action with its pointer index bits (0 down, 1 up, 2 move,
     * 5/6 pointer down/up, e.g. 261 = pointer 1 down), delay the milliseconds since the previous
     * event, then one table per pointer in the event's pointer order: pointer id, tool type, and x
     * and y in pixels. Numbers are Java's plain forms (long, int, float), with no locale; each line
     * ends with "\n". Example: {@code motion(0, 120, {0, 1, 540.0, 960.5})}.
     */
    public abstract class ScriptWriter {
        public boolean mergeEnabled;
        public List<Chunk> actions;
        public int position;
        public String line;

        public ScriptWriter(List<Chunk> actions) {
            this.actions = actions;
        }

        public Chunk actionAt(int position) {
            return actions.get(position);
        }

        /**
         * Builds the action's line.
         */
        public void prepareAction(Chunk action) {
            StringBuilder builder = new StringBuilder("motion(");
            builder.append(action.action).append(", ").append(action.delayMillis);
            for (int i = 0; i < action.pointerCount; i++) {
                MotionEvent.PointerProperties properties = action.pointerProperties.get(i);
                MotionEvent.PointerCoords coords = action.pointerCoords.get(i);
                builder.append(", {").append(properties.id).append(", ").append(properties.toolType)
                    .append(", ").append(coords.x).append(", ").append(coords.y).append("}");
            }
            line = builder.append(")\n").toString();
        }

        /**
         * Writes the line prepareAction built for the action.
         */
        public void writeAction(Chunk action) {
            writeLine(line);
        }

        public abstract void writeLine(String line);
    }
}
