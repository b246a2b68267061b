package com.gh.accelerator.core;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Records touch events on a background handler thread as LightMotionEvents. Each event stores its
 * delay since the previous one, with paused time excluded.
 */
public class MotionRecorder implements RecordListener, MotionListener {

    public MotionRecorderDialog dialog;

    public RecordWorker recordWorker;
    public List<LightMotionEvent> events = new LinkedList<>();
    public Handler mainHandler;

    public CaptureMotionStats historyBuffer;
    public Handler eventHandler;
    public HandlerThread handlerThread;

    public long lastEventTime;
    public long offsetTime;
    public long startTime;
    public long stopTime;
    public long elapsedTime;
    public long activeTime;
    public long pausedTime;
    public int loopCount;
    public int eventCount;
    public int upCount;
    public int displayMode;

    public MotionRecorder(MotionRecorderDialog dialog) {
        this.dialog = dialog;
        recordWorker = new RecordWorker() {};
        historyBuffer = new CaptureMotionStats();
    }

    /**
     * The paused and stopped flags are shared with the timer task. resume() wakes anything waiting
     * on lock through notifyAll.
     */
    public abstract class RecordWorker {
        public final Object lock = new Object();
        public boolean paused;
        public boolean stopped;
        public long pauseStart;
        public TaskRunner.Task worker;

        public void pause() {
            synchronized (lock) {
                paused = true;

                Logger.log("pause");
            }
        }

        public void resume() {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();

                Logger.log("resume");
            }
        }

        /**
         * Nothing happens until a worker task exists; one is only created from the event handler
         * while loopCount is 1.
         */
        public void stop() {
            if (worker != null) {
                stopped = true;
                worker.cancel();
                Logger.log("stop");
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
                // msg.obj must be a MotionEvent; any other object throws ClassCastException here.
                MotionEvent event = (MotionEvent) msg.obj;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upCount++;
                }

                LightMotionEvent light = new LightMotionEvent();

                long currentTime = UnscaleTimeUtils.getInstance().getCurrentTime();
                // offsetTime carries the time recorded before a pause. Example: a pause comes 300
                // ms after the last event, and the next event comes 100 ms after resume. The delay
                // is 100 + 300 = 400 ms and excludes the pause.
                light.delayMillis = currentTime - lastEventTime + offsetTime;
                event.getEventTime();
                event.getDownTime();
                light.action = event.getAction();
                light.pointerCount = event.getPointerCount();

                light.pointerProperties = new ArrayList<>();
                light.pointerCoords = new ArrayList<>();
                for (int i = 0; i < light.pointerCount; i ++) {
                    MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
                    event.getPointerProperties(i, properties);
                    light.pointerProperties.add(properties);

                    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, coords);
                    light.pointerCoords.add(coords);
                }

                event.getXPrecision();
                event.getYPrecision();
                event.getHistorySize();
                event.getSource();
                event.getEdgeFlags();
                event.getFlags();
                event.getMetaState();
                event.getButtonState();
                event.getDeviceId();

                int upCount = MotionRecorder.this.upCount;
                events.add(light);

                // Every event handled while loopCount is 1 clears both flags and starts a new
                // CostTimer through TaskRunner.
                if (loopCount == 1) {
                    recordWorker.paused = false;
                    recordWorker.stopped = false;
                    recordWorker.worker = new CostTimer(recordWorker);
                    TaskRunner.execute(recordWorker.worker);
                }

                // The carried offset is used once; later delays count only from this event.
                offsetTime = 0;
                lastEventTime = UnscaleTimeUtils.getInstance().getCurrentTime();
                ++eventCount;

                // forceStop touches dialogs, so it is posted to the main thread rather than run on
                // the handler thread.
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
        historyBuffer = new CaptureMotionStats();
    }

    @Override
    public void onStart() {
        // Starting a recording discards any events left from the previous one.
        events.clear();
        displayMode = TextUtils2.getDisplayMode(dialog.getOwnerActivity());
        startTime = UnscaleTimeUtils.getInstance().getCurrentTime();
        lastEventTime = UnscaleTimeUtils.getInstance().getCurrentTime();
    }

    @Override
    public void onPause() {
        // The time since the last event is saved before lastEventTime moves, so it is added to the
        // next event's delay.
        offsetTime = UnscaleTimeUtils.getInstance().getCurrentTime() - lastEventTime;
        lastEventTime = UnscaleTimeUtils.getInstance().getCurrentTime();
        recordWorker.pause();
    }

    @Override
    public void onResume() {
        // pausedTime accumulates across every pause and is subtracted from elapsedTime in
        // onFinish.
        pausedTime += UnscaleTimeUtils.getInstance().getCurrentTime() - lastEventTime;
        lastEventTime = UnscaleTimeUtils.getInstance().getCurrentTime();
        recordWorker.resume();
    }

    @Override
    public void onStop() {
        // The worker stays paused while the exit prompt is up. Cancel resumes it, and exit stops
        // it and drops the events.
        recordWorker.pause();
        // With loopCount 0 there is nothing to lose, so the recorder exits without asking.
        if (loopCount > 0) {
            dialog.tipsDialog.hide();
            dialog.hide();
            PromptDialog.Builder builder = PromptDialog.createBuilder();
            builder.title = "提示";
            builder.titleColor = "#ff5d5d5d";
            builder.message = "方案录制中，退出将丢失数据，\n是否退出？";
            builder.negativeText = "取消";
            builder.negativeTextColor = "#ff5d5d5d";
            builder.negativeListener = new BaseMenuDialog.ClickListener() {
                @Override
                public void onMenuClick(BaseMenuDialog baseDialog, View view) {
                    dialog.show();
                    baseDialog.dismiss();
                    recordWorker.resume();
                }
            };
            builder.positiveText = "退出";
            builder.positiveTextColor = "#fff64747";
            builder.positiveListener = new BaseMenuDialog.ClickListener() {
                @Override
                public void onMenuClick(BaseMenuDialog baseDialog, View view) {
                    recordWorker.stop();
                    events.clear();
                    dialog.dismiss();
                    baseDialog.dismiss();
                    dialog.manager.changeState(3);
                }
            };
            builder.cancelable = false;
            builder.type = 3;
            builder.build(dialog.getOwnerActivity()).show();
        } else {
            recordWorker.stop();
            dialog.dismiss();
            dialog.manager.changeState(3);
        }
    }

    @Override
    public void onFinish() {
        recordWorker.stop();
        stopTime = UnscaleTimeUtils.getInstance().getCurrentTime();
        // Example: a start at 0 ms, a stop at 60000 ms and 15000 ms of pauses give an activeTime
        // of 45000 ms.
        elapsedTime = stopTime - startTime;
        activeTime = elapsedTime - pausedTime;
        // The settings dialog opens only when loopCount is above 0; otherwise this dialog is left
        // open.
        if (loopCount > 0) {
            Activity ownerActivity = dialog.getOwnerActivity();
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.createTime = UnscaleTimeUtils.getInstance().getCurrentTime();
            recordInfo.loopCount = loopCount;
            recordInfo.activeTime = activeTime;
            recordInfo.totalTime = elapsedTime;
            recordInfo.displayMode = displayMode;
            recordInfo.scale = MotionController.Holder.INSTANCE.getAppliedScale();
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
        // quitSafely lets messages already queued finish before the looper ends. Events sent after
        // this are not recorded.
        handlerThread.quitSafely();
        historyBuffer.clear();
    }

    // 将菜单状态切换为 3，并显示面板 2
    public static void forceStop(MotionRecorder recorder) {
        // showMotionDialog runs only when the state actually changes, while panel 2 is shown every
        // time. This must run on the main thread.
        MotionRecorderDialog recorderDialog = recorder.dialog;
        RecordMenuDialog tipsDialog = recorder.dialog.tipsDialog;
        if (3 != tipsDialog.menuState) {
            tipsDialog.menuState = 3;
            tipsDialog.updateMenu();
            tipsDialog.manager.showMotionDialog();
        }
        recorderDialog.tipsDialog.showPanel(2);
    }
}
