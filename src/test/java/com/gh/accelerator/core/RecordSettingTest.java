/*
 * Checks the dialog that saves a stopped recording: its defaults, name and number input rules, the
 * endless switch, saving and giving up. chunk builds recorded motion chunks from an action, a
 * delay and x, y pairs; stopRecording opens the dialog with them as the recorder would. Saving
 * writes the chunks as a zipped script, adds a store row and sends statistics, and the tests
 * reload the store and read the server's log to check all three.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** The save dialog a stopped recording opens. */
public class RecordSettingTest extends RecordHost {
    /**
     * The statistics event sent when the save dialog closes.
     */
    static final String SAVE = "dismiss_save_motion_record_dialog";

    /**
     * Each x, y pair becomes one finger pointer whose id is its index, so chunk(0, 0, 1, 2) is one
     * pointer at (1, 2); an odd trailing value is ignored.
     */
    static Chunk chunk(int action, long delay, float... xy) {
        Chunk chunk = new Chunk();
        chunk.action = action;
        chunk.delayMillis = delay;
        chunk.pointerCount = xy.length / 2;
        chunk.pointerProperties = new ArrayList<>();
        chunk.pointerCoords = new ArrayList<>();
        for (int i = 0; i < chunk.pointerCount; i++) {
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            properties.id = i;
            properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.x = xy[2 * i];
            coords.y = xy[2 * i + 1];
            chunk.pointerProperties.add(properties);
            chunk.pointerCoords.add(coords);
        }
        return chunk;
    }

    /** Opens the dialog as the recorder does when a recording stops. */
    MotionRecordSettingDialog stopRecording(List<Chunk> chunks, long created) {
        RecordInfo info = new RecordInfo();
        info.createdTime = created;
        info.motionCount = chunks.size();
        // Motion count is the number of chunks, and the fixed cast time gives every test the same
        // duration.
        info.castTime = 1500;
        return show(new MotionRecordSettingDialog(game, chunks, info));
    }

    @Test
    public void defaultsNameCheckEndlessSwitchAndInputRules() throws Exception {
        // With 方案3 taken the default name is 方案4.
        put("方案3", 1);
        put("晨练", 2);
        load();
        MotionRecordSettingDialog dialog = stopRecording(new ArrayList<>(Arrays.asList(chunk(0, 0, 1, 2))), 10);
        assertEquals("保存方案", dialog.titleText.getText().toString());
        assertEquals("放弃", dialog.negativeText.getText().toString());
        assertEquals(View.GONE, dialog.closeButton.getVisibility());
        assertEquals("方案4", dialog.nameInput.getText().toString());
        assertEquals("1", dialog.loopCountInput.getText().toString());
        assertEquals("10", dialog.loopIntervalInput.getText().toString());

        // A taken name shows the error and blocks saving.
        dialog.nameInput.setText("晨练");
        assertEquals(View.VISIBLE, dialog.nameErrorText.getVisibility());
        dialog.positiveButton.performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());
        assertEquals(2, store.size());
        dialog.nameInput.setText(""); // cleared, it takes the default name
        assertEquals(View.GONE, dialog.nameErrorText.getVisibility());
        // 晨练 is taken and would show the error; 晚练 is free and clears it again.
        dialog.nameInput.setText("晨练");
        dialog.nameInput.setText("晚练");
        assertEquals(View.GONE, dialog.nameErrorText.getVisibility());

        // Endless on empties and disables the count, off brings the typed count back.
        dialog.loopCountInput.setText("05");
        assertEquals("5", dialog.loopCountInput.getText().toString());
        dialog.switchIcon.performClick();
        assertEquals("", dialog.loopCountInput.getText().toString());
        assertEquals("无限", dialog.loopCountInput.getHint().toString());
        assertFalse(dialog.loopCountInput.isEnabled());
        // The switch ignores a second click too soon after the first by wall-clock time, so the
        // test sleeps past it.
        Thread.sleep(510);
        dialog.switchIcon.performClick();
        assertEquals("5", dialog.loopCountInput.getText().toString());
        assertTrue(dialog.loopCountInput.isEnabled());

        // Intervals over 600 are capped at 600.
        dialog.loopIntervalInput.setText("750");
        assertEquals("600", dialog.loopIntervalInput.getText().toString());
        dialog.loopIntervalInput.setText("07");
        assertEquals("7", dialog.loopIntervalInput.getText().toString());
        // Thirteen characters are cut to twelve.
        dialog.nameInput.setText("一二三四五六七八九十壹贰叁");
        assertEquals("一二三四五六七八九十壹贰", dialog.nameInput.getText().toString());
        dialog.nameInput.setText("晚练");
        // The emoji and the "#" are both refused, leaving the name unchanged.
        dialog.nameInput.append("\uD83D\uDE00");
        dialog.nameInput.append("#");
        assertEquals("晚练", dialog.nameInput.getText().toString());
    }

    @Test
    public void savingWritesTheScriptStoresTheRecordAndReturnsToThePanel() throws Exception {
        put("方案1", 5);
        load();
        List<Chunk> chunks = new ArrayList<>(Arrays.asList(chunk(0, 0, 100f, 200.5f),
            chunk(261, 40, 100f, 200.5f, 300f, 400f), chunk(1, 120, 100f, 200.5f)));
        File dir = PluginFiles.getInstance().getLuaScriptsDir();
        // A leftover plain script with the same stem must not survive the save.
        Files.write(new File(dir, "1000.lua").toPath(), "stale\n".getBytes());
        MotionRecordSettingDialog dialog = stopRecording(chunks, 1000);
        dialog.loopIntervalInput.setText("45");
        dialog.positiveButton.performClick();
        waitFor(() -> !dialog.isShowing());
        assertPanelShows();

        File zip = new File(dir, "1000.lua.zip");
        assertFalse(new File(dir, "1000.lua").exists());
        try (ZipFile file = new ZipFile(zip)) {
            String script = new String(file.getInputStream(file.getEntry("1000.lua")).readAllBytes(),
                StandardCharsets.UTF_8);
            // Each chunk becomes one motion line of action, delay and one brace group per pointer:
            // its id, 1, then x and y with at least one decimal, so 100f prints as 100.0.
            assertEquals("motion(0, 0, {0, 1, 100.0, 200.5})\n"
                + "motion(261, 40, {0, 1, 100.0, 200.5}, {1, 1, 300.0, 400.0})\n"
                + "motion(1, 120, {0, 1, 100.0, 200.5})\n", script);
        }

        // Reloading reads the row back from the database rather than the dialog's own copy.
        load();
        assertEquals(2, store.size());
        // Created at 1000, the new row sorts before 方案1 (5); with 方案1 taken it got 方案2, and the
        // untouched count keeps its default 1.
        RecordInfo saved = store.items.get(0);
        assertEquals("方案2", saved.name);
        assertEquals(1000, saved.createdTime);
        assertEquals(1000, saved.modificationTime);
        assertEquals(1, saved.loopCount);
        assertEquals(45, saved.loopInterval);
        assertEquals(zip.getAbsolutePath(), saved.luaFilePath);
        assertEquals(zip.length(), saved.luaFileSize);

        // The statistics arrive asynchronously, so the test waits for this record's name first;
        // total_motion is the three chunks.
        waitFor(() -> "方案2".equals(stats(SAVE, "save_motion_record_dialog").optString("record_name")));
        JSONObject stats = stats(SAVE, "save_motion_record_dialog");
        assertEquals(3, stats.getInt("total_motion"));
        assertEquals(1, stats.getInt("page_views"));
    }

    @Test
    public void giveUpDropsTheRecordingAndReturnsToThePanel() throws Exception {
        List<Chunk> chunks = new ArrayList<>(Arrays.asList(chunk(0, 0, 1, 2), chunk(1, 30, 1, 2)));
        MotionRecordSettingDialog dialog = stopRecording(chunks, 2000);
        dialog.negativeButton.performClick();
        idle(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertPanelShows();
        // Giving up clears the caller's chunk list, and saves neither a row nor a zip.
        assertTrue(chunks.isEmpty());
        load();
        assertEquals(0, store.size());
        assertFalse(new File(PluginFiles.getInstance().getLuaScriptsDir(), "2000.lua.zip").exists());
    }
}
