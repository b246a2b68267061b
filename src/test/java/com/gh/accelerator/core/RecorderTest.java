/*
 * Records touches on the example game through MotionRecorderDialog and its RecordMenuDialog menu,
 * moving the Robolectric clock by hand. Each test starts from the recorder shown by openRecorder
 * and uses countDownAndRecord wherever recording is needed. It feeds touches through touchGame and
 * drives the menu with onMenuClick or with taps hit-tested in its panel. Recorded touches are
 * counted off the main thread, as touchGame's wait on eventCount shows, so WaitingClock makes
 * SystemClock.sleep there wait for the clock the test advances. Results are read from the save
 * dialog, the prompts and the statistics the server received.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ScreenUtils;
import com.gh.accelerator.host.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Recording a motion over the example game, and the help it opens. */
@Config(shadows = RecorderTest.WaitingClock.class)
public class RecorderTest extends ExampleHost {

    /** Off the main thread SystemClock.sleep waits for the test's clock instead of moving it. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class WaitingClock extends ShadowPausedSystemClock {
        /**
         * Used in place of SystemClock.sleep for the whole class through the Config annotation; on
         * the main looper it keeps the paused clock's usual effect of moving time forward by ms.
         */
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
                return;
            }
            // Off the main thread it polls once per real millisecond until the shadowed uptime
            // reaches the end, so a thread sleeping 1000 ms stays blocked until the test's idle
            // calls add 1000 ms; an interrupt ends the wait early.
            for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    Activity game;
    /**
     * Counts every touch that reaches the game's content view, whether it was recorded or not; the
     * listener always returns true.
     */
    int gameTouches;
    MotionRecorderDialog recorderDialog;
    MotionRecorder recorder;
    RecordMenuDialog menu;

    @Before
    public void openRecorder() {
        ShadowChoreographer.setFrameDelay(Duration.ZERO); // frames that leave the clock alone
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(Duration.ofSeconds(2));
        ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).setOnTouchListener((v, e) -> ++gameTouches > 0);
        // The scale in effect as a new process starts the plug-in.
        MotionController.Holder.INSTANCE.appliedScale = new MotionController().appliedScale;
        // As the panel's "create new" (AcceleratorDialog.refreshMenu) does.
        recorderDialog = new MotionRecorderDialog(game);
        recorderDialog.show();
        idle(Duration.ZERO);
        recorder = recorderDialog.recorder;
        menu = recorderDialog.tipsDialog;
    }

    /**
     * Down time is 0 and the event time is the current uptime, which the test's idle calls move;
     * meta state is 0.
     */
    static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A tap on a menu button, hit-tested in the unfolded panel. */
    void tap(View button) {
        // getLeft and getTop are relative to the button's parent, so the centre lands on the
        // button only when that parent is unfoldPanel or sits at its origin; a button at left 40
        // with width 20 gives x 50.
        float x = button.getLeft() + button.getWidth() / 2f, y = button.getTop() + button.getHeight() / 2f;
        menu.unfoldPanel.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        menu.unfoldPanel.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }

    void touchGame(int action) throws Exception {
        int before = recorder.eventCount;
        recorderDialog.touchView.dispatchTouchEvent(event(action, 100, 200));
        // In states 2 and 4, the ones this class reaches after the countdown and after a resume,
        // the touch is recorded off the main thread, so the method waits until eventCount is one
        // higher; in other states, such as paused, it waits for nothing.
        if (menu.menuState == 2 || menu.menuState == 4) {
            waitFor(() -> recorder.eventCount == before + 1);
        }
    }

    /** The statistics of that kind that reached the stand-in server. */
    static List<JSONObject> sentStats(String kind) throws Exception {
        // For example, capture_motion_dialog gives the pair dismiss_capture_motion_dialog and
        // capture_motion_dialog.
        return sentStats("dismiss_" + kind, kind);
    }

    void countDownAndRecord() throws Exception {
        // Each second is advanced only after its number is on the button, so the clock never runs
        // ahead of what the countdown shows.
        tap(menu.startTerminateButton);
        for (String second : new String[] {"3", "2", "1"}) {
            waitFor(() -> second.contentEquals(menu.startTerminateText.getText()));
            idle(Duration.ofSeconds(1));
        }
        waitFor(() -> { // the countdown's last poll
            idle(Duration.ofMillis(60));
            return menu.menuState == 2;
        });
    }

    @Test
    public void recordsTouchesWithDelaysLeavingPausesOutAndStopOpensTheSaveDialog() throws Exception {
        // Set after openRecorder and before the countdown; the saved record reports it as accRate
        // 3.
        MotionController.Holder.INSTANCE.appliedScale = 3;
        assertTrue(menu.isShowing() && recorderDialog.isShowing());
        countDownAndRecord();
        assertEquals(View.VISIBLE, menu.foldPanel.getVisibility());
        idle(Duration.ofMillis(50));
        // The time from the recorder's start to this DOWN, which becomes the first delay; it
        // includes the 50 ms above and whatever the countdown's last poll added.
        long first = UnscaleTimeUtils.getInstance().getCurrentTime() - recorder.startTime;
        touchGame(MotionEvent.ACTION_DOWN);
        idle(Duration.ofMillis(300));
        touchGame(MotionEvent.ACTION_MOVE);
        idle(Duration.ofMillis(100));
        // Timeline from here: 100 ms after the MOVE, pause for 5 s, resume, 200 ms, pause for 5 s,
        // resume, 250 ms, UP.
        menu.onMenuClick(menu.pauseResumeButton);
        assertTrue(recorder.recordWorker.paused);
        // This MOVE reaches the game but is not recorded, since the worker is paused.
        touchGame(MotionEvent.ACTION_MOVE);
        idle(Duration.ofSeconds(5));
        menu.onMenuClick(menu.pauseResumeButton);
        assertEquals(4, menu.menuState);
        idle(Duration.ofMillis(200));
        menu.onMenuClick(menu.pauseResumeButton);
        idle(Duration.ofSeconds(5));
        menu.onMenuClick(menu.pauseResumeButton);
        idle(Duration.ofMillis(250));
        touchGame(MotionEvent.ACTION_UP);
        // DOWN, both MOVEs and UP all reach the game, including the MOVE sent while paused.
        assertEquals(4, gameTouches);

        menu.onMenuClick(menu.startTerminateButton);
        idle(Duration.ZERO);
        LuaExportPresenter save = (LuaExportPresenter) ((MotionRecordSettingDialog) shown()).presenter;
        assertEquals(3, save.items.size());
        int[] delays = new int[3];
        for (int i = 0; i < 3; i++) {
            delays[i] = (int) save.items.get(i).delayMillis;
        }
        // The delays leave the pauses out: the UP comes 100 + 200 + 250 = 550 ms after the MOVE.
        assertEquals("[" + first + ", 300, 550]", Arrays.toString(delays));
        assertEquals(MotionEvent.ACTION_UP, save.items.get(2).action);
        RecordInfo info = save.scheme;
        // The clock has not moved since the stop, so createdTime equals the time now.
        assertEquals(UnscaleTimeUtils.getInstance().getCurrentTime(), info.createdTime);
        assertEquals(3, info.motionCount);
        // totalCastTime keeps the pauses, first + 300 + 100 + 5000 + 200 + 5000 + 250 = first +
        // 10850, while castTime leaves them out, first + 300 + 550 = first + 850.
        assertEquals(first + 10850, info.totalCastTime);
        assertEquals(first + 850, info.castTime);
        assertEquals(Configuration.ORIENTATION_PORTRAIT, info.screenOrientation);
        assertEquals(3, info.accRate);
        assertFalse(recorderDialog.isShowing() || menu.isShowing());
    }

    @Test
    public void exitAsksFirstWhenTouchesWereRecorded() throws Exception {
        countDownAndRecord();
        touchGame(MotionEvent.ACTION_DOWN);
        menu.onMenuClick(menu.exitButton);
        idle(Duration.ZERO);
        PromptDialog prompt = (PromptDialog) shown();
        // While the prompt asks, the recorder's window is hidden.
        assertFalse(recorderDialog.getWindow().getDecorView().getVisibility() == View.VISIBLE);
        prompt.negativeButton.performClick();
        idle(Duration.ZERO);
        // Cancelling returns to recording: the menu is back, the prompt is gone and the worker is
        // not paused.
        assertTrue(menu.isShowing() && !prompt.isShowing() && !recorder.recordWorker.paused);

        menu.onMenuClick(menu.exitButton);
        idle(Duration.ZERO);
        ((PromptDialog) shown()).positiveButton.performClick();
        idle(Duration.ZERO);
        // Confirming drops the recorded events and closes both dialogs, leading to a
        // BaseMenuDialog of type 3, the same one exitWithNothingRecordedLeavesAtOnce reaches
        // without a prompt.
        assertTrue(recorder.events.isEmpty());
        assertFalse(recorderDialog.isShowing() || menu.isShowing());
        assertEquals(3, ((BaseMenuDialog) shown()).dialogType);
    }

    @Test
    public void exitWithNothingRecordedLeavesAtOnce() {
        menu.onMenuClick(menu.exitButton);
        idle(Duration.ZERO);
        assertFalse(recorderDialog.isShowing());
        assertEquals(3, ((BaseMenuDialog) shown()).dialogType);
    }

    @Test
    public void twentyMinuteLimitShowsTheLimitPanelAndPauses() throws Exception {
        countDownAndRecord();
        touchGame(MotionEvent.ACTION_DOWN);
        // Nineteen minutes are short of the limit, so recording goes on.
        idle(Duration.ofMinutes(19));
        assertEquals(2, menu.menuState);
        waitFor(() -> { // the timer thread starts and polls at its own pace
            idle(Duration.ofSeconds(30));
            return menu.menuState == 3;
        });
        assertTrue(recorder.recordWorker.paused);
        assertEquals(View.VISIBLE, menu.reachLimitPanel.getVisibility());
        menu.reachLimitPanel.performClick();
        idle(Duration.ZERO);
        // Made before any scale change, the record keeps the start scale X1.
        assertEquals(1, ((LuaExportPresenter) ((MotionRecordSettingDialog) shown()).presenter).scheme.accRate);
    }

    @Test
    public void menuDragsWithinTheScreenFoldsAndOpensTheHelp() throws Exception {
        // The drag clamps the window's y: a move far above gives 0, and a move far below gives
        // maxOffsetY, which stays inside the screen height.
        menu.unfoldPanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        menu.unfoldPanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -99999, 0));
        assertEquals(0, menu.getWindow().getAttributes().y);
        menu.unfoldPanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 99999, 0));
        assertEquals(menu.maxOffsetY, menu.getWindow().getAttributes().y);
        assertTrue(menu.maxOffsetY < ScreenUtils.getScreenHeight());

        tap(menu.foldButton);
        assertEquals(View.VISIBLE, menu.foldPanel.getVisibility());
        // A tap anywhere on the fold panel, here at (5, 5), unfolds the menu again.
        menu.foldPanel.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
        menu.foldPanel.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 5));
        assertEquals(View.VISIBLE, menu.unfoldRoot.getVisibility());

        tap(menu.videoButton);
        idle(Duration.ZERO);
        IntroDialog help = (IntroDialog) shown();
        assertEquals("教学QA", help.titleView.getText().toString());
        // While the help shows, the unfolded menu is hidden; closing the help shows it again.
        assertEquals(View.GONE, menu.unfoldRoot.getVisibility());
        help.closeLayout.performClick();
        idle(Duration.ZERO);
        assertEquals(View.VISIBLE, menu.unfoldRoot.getVisibility());

        // Counted before exit, so the report read below is the one this exit sends, not one
        // already received.
        int sent = sentStats("capture_motion_dialog").size();
        menu.onMenuClick(menu.exitButton);
        waitFor(() -> sentStats("capture_motion_dialog").size() > sent && sentStats("introduction_dialog").size() > 0);
        // Index sent is the first capture_motion_dialog report to arrive after the exit; its
        // counters show one view, one help tap and one exit.
        JSONObject stats = sentStats("capture_motion_dialog").get(sent);
        assertEquals(1, stats.getInt("page_views"));
        assertEquals(1, stats.getInt("teaching_video_btn_hits"));
        assertEquals(1, stats.getInt("exit_btn_hits"));
        assertEquals(1, sentStats("introduction_dialog").get(0).getInt("close_btn_hits"));
    }
}
