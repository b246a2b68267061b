/*
 * Captures a touch session for later replay. MotionEvents sent as messages to eventHandler are
 * turned into Chunks on a background HandlerThread and appended to the shared events list.
 * initHandlers must run before any message is posted, and startRecording clears the list and sets
 * the clocks. pauseRecording and resumeRecording adjust offsetTime and pausedTime so that both
 * per-event delays and the total active time leave out paused spans. The first event starts a
 * CostTimer bound to RecordWorker, whose lock and flags pause, resume and stop it. stopRecording
 * hands the events to MotionRecordSettingDialog, and onDismiss stops the worker, quits the thread
 * and sends the statistics.
 */
package com.gh.accelerator.core;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Records touch events on a background handler thread as Chunks. Each event stores its
 * delay since the previous one, with paused time excluded.
 */
public class MotionRecorder implements RecordListener, MotionListener {

    public MotionRecorderDialog dialog;

    public RecordWorker recordWorker;
    /**
     * Synchronized because the handler thread appends to the list while the other methods clear it
     * or pass it on.
     */
    public List<Chunk> events = Collections.synchronizedList(new LinkedList<>());
    public Handler mainHandler;

    public CaptureMotionStats statistics;
    public Handler eventHandler;
    public HandlerThread handlerThread;

    public long lastEventTime;
    public long offsetTime;
    public long startTime;
    public long stopTime;
    public long elapsedTime;
    public long activeTime;
    public long pausedTime;
    /**
     * Counts recorded events. Zero means nothing was captured, and that decides whether an event
     * starts the timer, whether exit asks for confirmation and whether stopRecording opens the
     * settings dialog.
     */
    public int eventCount;
    public int upCount;
    public int displayMode;

    public MotionRecorder(MotionRecorderDialog dialog) {
        this.dialog = dialog;
        // RecordWorker is abstract, so an empty anonymous subclass is needed to create an
        // instance.
        recordWorker = new RecordWorker() {};
        statistics = new CaptureMotionStats();
    }

    public abstract class RecordWorker {
        public final Object lock = new Object();
        public boolean paused;
        public boolean stopped;
        public long costTime;
        public ThreadUtils.SimpleTask worker;
        public MotionRecorder owner = MotionRecorder.this;

        public void pause() {
            synchronized (lock) {
                paused = true;

                Log.log("pause");
            }
        }

        public void resume() {
            synchronized (lock) {
                paused = false;
                // Wakes any thread waiting on lock once the flag is cleared.
                lock.notifyAll();

                Log.log("resume");
            }
        }

        /**
         * Nothing happens until a worker task exists; one is only created from the event handler
         * for the first event.
         */
        public void stop() {
            if (worker != null) {
                stopped = true;
                worker.cancel();
                Log.log("stop");
            }
        }
    }

    @Override
    public void initHandlers() {
        mainHandler = new Handler(Looper.getMainLooper());
        handlerThread = new HandlerThread("HandleAddMotionThread");
        handlerThread.start();
        eventHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MotionEvent event = (MotionEvent) msg.obj;
                // getAction is compared without masking, so only a plain ACTION_UP counts, not
                // ACTION_POINTER_UP.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upCount++;
                }

                Chunk light = new Chunk();

                long currentTime = UnscaleTimeUtils.getInstance().getCurrentTime();
                // Example: last event at 1,000, paused at 1,200 (offsetTime becomes 200), resumed
                // at 1,700, next event at 1,800. The delay is 1,800 − 1,700 + 200 = 300 ms, the
                // active time between the two events.
                light.delayMillis = currentTime - lastEventTime + offsetTime;
                light.action = event.getAction();
                light.pointerCount = event.getPointerCount();

                light.pointerProperties = new ArrayList<>();
                light.pointerCoords = new ArrayList<>();
                // Each pointer's properties and coordinates are read into fresh objects, so the
                // Chunk keeps its own values.
                for (int i = 0; i < light.pointerCount; i ++) {
                    MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
                    event.getPointerProperties(i, properties);
                    light.pointerProperties.add(properties);

                    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, coords);
                    light.pointerCoords.add(coords);
                }

                events.add(light);

                // The first event (eventCount still 0) clears both flags and starts the CostTimer
                // on utilcode's cached pool.
                if (eventCount == 0) {
                    recordWorker.paused = false;
                    recordWorker.stopped = false;
                    recordWorker.worker = new CostTimer(recordWorker);
                    ThreadUtils.executeByCached(recordWorker.worker);
                }

                // The saved pause offset belongs only to this event, so it is cleared before the
                // next one.
                offsetTime = 0;
                lastEventTime = UnscaleTimeUtils.getInstance().getCurrentTime();
                ++eventCount;

                // When the list reaches Integer.MAX_VALUE entries, forceStop is posted to the main
                // handler because it updates the tips dialog's menu and panel.
                if (events.size() == Integer.MAX_VALUE) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            forceStop(MotionRecorder.this);
                        }
                    });
                }
            }
        };
    }

    @Override
    public void resetBuffer() {
        // Only the statistics are replaced. Recorded events and timing fields are left as they
        // are.
        statistics = new CaptureMotionStats();
    }

    @Override
    public void startRecording() {
        // Clearing the list and setting lastEventTime here makes the first event's delay count
        // from the start of recording.
        events.clear();
        displayMode = TextUtils2.getDisplayMode(dialog.getOwnerActivity());
        startTime = UnscaleTimeUtils.getInstance().getCurrentTime();
        lastEventTime = UnscaleTimeUtils.getInstance().getCurrentTime();
    }

    @Override
    public void pauseRecording() {
        // The time since the last event is saved before lastEventTime moves, added to what earlier
        // pauses since that event saved, so it is added to the next event's delay.
        offsetTime += UnscaleTimeUtils.getInstance().getCurrentTime() - lastEventTime;
        lastEventTime = UnscaleTimeUtils.getInstance().getCurrentTime();
        recordWorker.pause();
    }

    @Override
    public void resumeRecording() {
        // pausedTime accumulates across every pause and is subtracted from elapsedTime in
        // stopRecording.
        pausedTime += UnscaleTimeUtils.getInstance().getCurrentTime() - lastEventTime;
        lastEventTime = UnscaleTimeUtils.getInstance().getCurrentTime();
        recordWorker.resume();
    }

    @Override
    public void exit() {
        // Pausing first keeps the worker paused while the prompt is open. Choosing cancel resumes
        // it.
        recordWorker.pause();
        // With no events there is nothing to lose, so the recorder exits without asking.
        if (eventCount > 0) {
            dialog.tipsDialog.hide();
            dialog.hide();
            PromptDialog.Builder builder = PromptDialog.createBuilder();
            builder.title = "提示";
            builder.titleColor = "#ff5d5d5d";
            builder.content = "方案录制中，退出将丢失数据，\n是否退出？";
            builder.negativeButtonText = "取消";
            builder.negativeColor = "#ff5d5d5d";
            builder.negativeClickListener = new BaseMenuDialog.ClickListener() {
                @Override
                public void onMenuClick(BaseMenuDialog baseDialog, View view) {
                    dialog.show();
                    baseDialog.dismiss();
                    recordWorker.resume();
                }
            };
            builder.positiveButtonText = "退出";
            builder.positiveColor = "#fff64747";
            builder.positiveClickListener = new BaseMenuDialog.ClickListener() {
                @Override
                public void onMenuClick(BaseMenuDialog baseDialog, View view) {
                    // Confirming stops the worker and discards the events before showDialog(3) is
                    // called on the manager.
                    recordWorker.stop();
                    events.clear();
                    dialog.dismiss();
                    baseDialog.dismiss();
                    dialog.manager.showDialog(3);
                }
            };
            builder.cancelable = false;
            builder.tag = 3;
            builder.create(dialog.getOwnerActivity()).show();
        } else {
            recordWorker.stop();
            dialog.dismiss();
            dialog.manager.showDialog(3);
        }
    }

    @Override
    public void stopRecording() {
        recordWorker.stop();
        stopTime = UnscaleTimeUtils.getInstance().getCurrentTime();
        elapsedTime = stopTime - startTime;
        // Example: started at 0, stopped at 60,000 with 15,000 ms paused gives elapsedTime 60,000
        // and activeTime 45,000. These are stored as totalCastTime and castTime.
        activeTime = elapsedTime - pausedTime;
        // The settings dialog opens only when events were recorded; otherwise this dialog is left
        // open.
        if (eventCount > 0) {
            Activity ownerActivity = dialog.getOwnerActivity();
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.createdTime = UnscaleTimeUtils.getInstance().getCurrentTime();
            recordInfo.motionCount = eventCount;
            recordInfo.castTime = activeTime;
            recordInfo.totalCastTime = elapsedTime;
            recordInfo.screenOrientation = displayMode;
            recordInfo.accRate = MotionController.Holder.INSTANCE.appliedScale;
            // The live events list is passed, not a copy. The recorder dialog is dismissed only
            // after the settings dialog is shown.
            new MotionRecordSettingDialog(ownerActivity, events, recordInfo).show();
            dialog.dismiss();
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onDismiss() {
        recordWorker.stop();
        // quitSafely lets messages already queued finish before the looper stops. Messages posted
        // afterwards are not handled.
        handlerThread.quitSafely();
        // Statistics are sent once per dismissal, using the instance most recently set by the
        // constructor or resetBuffer.
        statistics.execute();
    }

    // 将菜单状态切换为 3，并显示面板 2
    public static void forceStop(MotionRecorder recorder) {
        // The recording pauses only when the state actually changes, while panel 2 is shown every
        // time. This must run on the main thread.
        MotionRecorderDialog recorderDialog = recorder.dialog;
        RecordMenuDialog tipsDialog = recorder.dialog.tipsDialog;
        if (RecordMenuDialog.MENU_STATE_PAUSED != tipsDialog.menuState) {
            tipsDialog.menuState = RecordMenuDialog.MENU_STATE_PAUSED;
            tipsDialog.refreshMenu();
            // pauseRecording folds the time since the last event into offsetTime and pauses the
            // worker, so the timing stays correct when recording resumes.
            recorder.pauseRecording();
        }
        recorderDialog.tipsDialog.showPanel(RecordMenuDialog.MENU_REACH_LIMIT);
    }
}
