/*
 * Exercises the panel's motion page in a Robolectric host: records are saved straight to the
 * scripts directory and the record store, the panel is opened, and the list, the bound record and
 * playback are checked. save writes a zipped script and a store row; openWith waits until the
 * panel shows the expected record; play starts playback and returns the active player; gameTouches
 * installs a listener on the game's view that collects the replayed touches. Each test starts from
 * PanelTest.reset, because the controller, player and store are process-wide singletons.
 */
package com.gh.accelerator.core;

import static com.gh.accelerator.core.PanelTest.click;
import static com.gh.accelerator.core.PanelTest.openPanel;
import static com.gh.accelerator.core.PanelTest.tap;
import static com.gh.accelerator.core.PanelTest.text;
import static com.gh.accelerator.core.PanelTest.wordOf;
import static com.gh.accelerator.core.RecordSettingTest.chunk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gh.accelerator.NativeHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The motion page: the record list, selection and playback.
 */
public class MotionPageTest extends ExampleHost {

    @Before
    public void resetPanel() {
        PanelTest.reset();
    }

    /**
     * A saved record of a tap (down after 700 ms, up 300 ms later): its script zipped as saving
     * writes it, and its row in the store.
     */
    static void save(String name, long time, int loopCount, int loopInterval, int accRate) throws IOException {
        // Both chunks are one pointer at (100, 300): down 700 ms after start, up 300 ms after the
        // down.
        List<Chunk> chunks = Arrays.asList(chunk(MotionEvent.ACTION_DOWN, 700, 100, 300), chunk(MotionEvent.ACTION_UP, 300, 100, 300));
        StringBuilder script = new StringBuilder();
        // The anonymous subclass keeps every written line in memory instead of sending it
        // elsewhere, so the script can then be zipped here.
        GestureScript.ScriptWriter writer = new GestureScript().new ScriptWriter(chunks) {
            @Override
            public void writeLine(String line) {
                script.append(line);
            }
        };
        // Each chunk is prepared before it is written, in list order, as the script writer
        // expects.
        for (Chunk chunk : chunks) {
            writer.prepareAction(chunk);
            writer.writeAction(chunk);
        }
        // The zip is named after the creation time and holds one entry of the same stem, the
        // layout RecordSettingTest finds after a real save.
        File zip = new File(PluginFiles.getInstance().getLuaScriptsDir(), time + ".lua.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(time + ".lua"));
            out.write(script.toString().getBytes(StandardCharsets.UTF_8));
        }
        RecordInfo info = new RecordInfo();
        info.name = name;
        info.createdTime = time;
        info.modificationTime = time;
        info.loopCount = loopCount;
        info.loopInterval = loopInterval;
        info.accRate = accRate;
        // The row points at the zip, which is what playback reads the script from.
        info.luaFilePath = zip.getPath();
        ItemDataSet.InstanceHolder.INSTANCE.dataStore.insertRecord(info);
    }

    static AcceleratorDialog openWith(String selected) throws Exception {
        AcceleratorDialog panel = openPanel();
        // The record name is bound only after the store has loaded, so the panel is returned once
        // it shows the expected selection.
        waitFor(() -> text(panel.recordNameText).equals(selected));
        return panel;
    }

    static MotionPlayer play(AcceleratorDialog panel) throws Exception {
        click(panel.motionPlayPauseSwitch);
        waitFor(() -> MotionController.Holder.INSTANCE.isMotionRunning());
        // PanelTest.reset clears this player, so whatever is here was created by this click.
        return ConfigLoader.Holder.INSTANCE.player;
    }

    /** The touches the game's SurfaceView receives: action, time. */
    static List<long[]> gameTouches() {
        List<long[]> touches = new ArrayList<>();
        ViewGroup content = ActivityTracker.getInstance().getTopActivity().findViewById(android.R.id.content);
        content.getChildAt(0).setOnTouchListener((view, event) -> {
            touches.add(new long[] {event.getActionMasked(), event.getEventTime(), (long) event.getX()});
            return true;
        });
        return touches;
    }

    @Test
    public void withoutRecordsTheEmptyPageShows() throws Exception {
        AcceleratorDialog panel = openPanel();
        // With an empty store the record area is hidden once loading finishes.
        waitFor(() -> panel.autoMotionRoot.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, panel.autoMotionEmptyRoot.getVisibility());
    }

    @Test
    public void recordsAreListedNewestFirstAndTheSelectedOneIsBoundAndEdited() throws Exception {
        // Saved out of order: B (2000) is newest, then A (1000), then C (500), so B is listed
        // first and selected on opening.
        save("A", 1000, 0, 45, 1);
        save("B", 2000, 3, 90, 1);
        save("C", 500, 1, 120, 1);
        Locale.setDefault(Locale.GERMANY); // a comma locale: minutes still read with a dot
        AcceleratorDialog panel = openWith("B");
        assertEquals(View.VISIBLE, panel.autoMotionRoot.getVisibility());
        assertEquals("3次", text(panel.loopCountText));
        // 90 s is shown as 1.5 minutes; the German locale checks that the decimal point stays a
        // dot.
        assertEquals("1.5m", text(panel.loopIntervalText));

        click(panel.recordMore);
        assertEquals(View.VISIBLE, panel.recordListRoot.getVisibility());
        RecordAdapter.Holder first = (RecordAdapter.Holder) panel.motionRecordList.findViewHolderForAdapterPosition(0);
        assertEquals("B", text(first.nameText));
        // Row 2 must be scrolled into view and bound before its holder can be found and clicked.
        panel.motionRecordList.scrollToPosition(2);
        idle(Duration.ZERO);
        click(panel.motionRecordList.findViewHolderForAdapterPosition(2).itemView);
        // C's 120 s reads 2m; the list is reopened since choosing a row closes it.
        assertEquals("2m", text(panel.loopIntervalText));
        click(panel.recordMore);
        click(panel.motionRecordList.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(View.GONE, panel.recordListRoot.getVisibility());
        assertEquals("A", text(panel.recordNameText));
        // A's loop count of 0 shows as endless.
        assertEquals("∞", text(panel.loopCountText));
        assertEquals("45s", text(panel.loopIntervalText));

        click(panel.recordMore);
        click(panel.recordListMask);
        assertEquals(View.GONE, panel.recordListRoot.getVisibility());

        click(panel.motionRecordEdit);
        // Editing replaces the panel with the setting dialog, filled from the selected record.
        MotionRecordSettingDialog edit = (MotionRecordSettingDialog) shown();
        assertFalse(panel.isShowing());
        assertEquals("方案设置", text(edit.titleText));
        assertEquals("A", edit.nameInput.getText().toString());
    }

    @Test
    public void playReplaysTheTouchesForItsLoopsAndPauseResumeAndStopControlIt() throws Exception {
        // Two loops, 1 s between loops, acceleration rate 3, which playback applies as the native
        // scale.
        save("A", 1000, 2, 1, 3);
        AcceleratorDialog panel = openWith("A");
        List<long[]> touches = gameTouches();
        // Switches to the motion page, where the play switch and its stop word live.
        click(panel.rightTabButton);
        TextView stopWord = wordOf(panel.motionPlayerOff);
        play(panel);
        assertEquals("运行中", text(panel.motionPlayerStateDesc));
        assertEquals("停止", text(stopWord));
        assertTrue(stopWord.getWidth() > 0);
        assertEquals(3, NativeHelper.getInstance().getScale());
        idle(Duration.ofSeconds(5));
        // Two loops of down, up 300 ms later; 1 s between loops, then the first delay again.
        assertEquals(4, touches.size());
        long[] times = touches.stream().mapToLong(touch -> touch[1]).toArray();
        assertEquals(Arrays.asList(0L, 1L, 0L, 1L), touches.stream().map(touch -> touch[0]).toList());
        // The gap between loops is 1000 ms plus the first chunk's 700 ms delay: 1700 ms.
        assertEquals(Arrays.asList(300L, 1700L, 300L), Arrays.asList(times[1] - times[0], times[2] - times[1], times[3] - times[2]));
        assertEquals(100, touches.get(0)[2]);
        // After its last loop the player stops by itself and the stop word's width drops back to
        // 0.
        assertFalse(MotionController.Holder.INSTANCE.isMotionRunning());
        assertEquals(View.GONE, panel.motionPlayerStateDesc.getVisibility());
        assertEquals(0, stopWord.getWidth());

        touches.clear();
        play(panel);
        // 700 ms after starting again only the first down has arrived.
        idle(Duration.ofMillis(700));
        assertEquals(1, touches.size());
        click(panel.motionPlayPauseSwitch);
        assertEquals("已暂停", text(panel.motionPlayerStateDesc));
        assertTrue(stopWord.getWidth() > 0);
        idle(Duration.ofSeconds(5));
        // Five paused seconds deliver nothing more.
        assertEquals(1, touches.size());
        click(panel.motionPlayPauseSwitch);
        assertEquals("运行中", text(panel.motionPlayerStateDesc));
        idle(Duration.ofMillis(200));
        assertEquals(2, touches.size());
        // The word overlays the switch, so it is hit with a real touch rather than a click.
        tap(stopWord);
        assertFalse(MotionController.Holder.INSTANCE.isMotionRunning());
        idle(Duration.ofSeconds(5));
        assertEquals(2, touches.size());
    }

    @Test
    public void createNewWhileARecordRunsAsksAndContinueStopsItAndOpensTheRecorder() throws Exception {
        // A loop count of 0 runs without end, so the record is still running when create-new is
        // clicked.
        save("A", 1000, 0, 1, 1);
        AcceleratorDialog panel = openWith("A");
        play(panel);
        click(panel.createNewRecord);
        PromptDialog prompt = (PromptDialog) shown();
        assertFalse(panel.isShowing());
        click(prompt.positiveButton);
        assertFalse(MotionController.Holder.INSTANCE.isMotionRunning());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof MotionRecorderDialog && dialog.isShowing()));
    }
}
