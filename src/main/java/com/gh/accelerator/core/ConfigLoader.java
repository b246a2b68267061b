package com.gh.accelerator.core;

import android.view.MotionEvent;

import com.blankj.utilcode.util.ThreadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a saved record's script back (the .lua.zip written when the record was saved) and holds
 * the player of the record that runs.
 */
public class ConfigLoader {
    public static final Pattern MOTION = Pattern.compile("motion\\((-?\\d+), (-?\\d+)(.*)\\)");
    public static final Pattern POINTER = Pattern.compile("\\{(-?\\d+), (-?\\d+), ([^,]+), ([^}]+)\\}");

    public MotionPlayer player;

    public static class Holder {
        public static final ConfigLoader INSTANCE = new ConfigLoader();
    }

    public interface ConfigCallback {
        void onLoaded(MotionConfig motionConfig);

        void onFailed(String reason);
    }

    /**
     * Reads the record's script in the background; the callback runs on the main thread.
     */
    public void load(final RecordInfo record, final ConfigCallback callback) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<MotionConfig>() {
            @Override
            public MotionConfig doInBackground() throws IOException {
                return new MotionConfig(record, readScript(record.luaFilePath));
            }

            @Override
            public void onSuccess(MotionConfig result) {
                callback.onLoaded(result);
            }

            @Override
            public void onFail(Throwable t) {
                callback.onFailed(String.valueOf(t));
            }
        });
    }

    /**
     * The motions of the script in the zip, one per "motion(action, delay, {id, toolType, x, y}, ...)"
     * line.
     */
    public static List<Chunk> readScript(String zipPath) throws IOException {
        List<Chunk> chunks = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.entries().nextElement();
            BufferedReader reader = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher motion = MOTION.matcher(line);
                if (!motion.matches()) continue;
                Chunk chunk = new Chunk();
                chunk.action = Integer.parseInt(motion.group(1));
                chunk.delayMillis = Long.parseLong(motion.group(2));
                chunk.pointerProperties = new ArrayList<>();
                chunk.pointerCoords = new ArrayList<>();
                Matcher pointer = POINTER.matcher(motion.group(3));
                while (pointer.find()) {
                    MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
                    properties.id = Integer.parseInt(pointer.group(1));
                    properties.toolType = Integer.parseInt(pointer.group(2));
                    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                    coords.x = Float.parseFloat(pointer.group(3));
                    coords.y = Float.parseFloat(pointer.group(4));
                    coords.pressure = 1f;
                    coords.size = 1f;
                    chunk.pointerProperties.add(properties);
                    chunk.pointerCoords.add(coords);
                }
                chunk.pointerCount = chunk.pointerProperties.size();
                chunks.add(chunk);
            }
        }
        return chunks;
    }
}
