package com.gh.accelerator.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * Replays a record's touches into the game's top activity with their recorded delays, loopCount
 * times (0 is endless) with loopInterval seconds between loops. States: 0 stopped, 1 paused,
 * 2 running.
 */
public class MotionPlayer {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_RUNNING = 2;

    public interface StateListener {
        void onStateChanged(MotionPlayer player, int state);
    }

    public final MotionConfig config;
    public final StateListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int state = STATE_STOPPED;
    public int position;
    public int loops;
    public long downTime;
    public long dueTime;
    public long remaining;

    public final Runnable step = new Runnable() {
        @Override
        public void run() {
            dispatch(config.chunks.get(position++));
            if (position < config.chunks.size()) {
                post(config.chunks.get(position).delayMillis);
                return;
            }
            loops++;
            if (config.record.loopCount != 0 && loops >= config.record.loopCount) {
                setState(STATE_STOPPED);
                return;
            }
            position = 0;
            post(config.record.loopInterval * 1000L + config.chunks.get(0).delayMillis);
        }
    };

    public MotionPlayer(MotionConfig config, StateListener listener) {
        this.config = config;
        this.listener = listener;
    }

    public void play() {
        position = 0;
        loops = 0;
        if (config.chunks.isEmpty()) {
            setState(STATE_STOPPED);
            return;
        }
        post(config.chunks.get(0).delayMillis);
        setState(STATE_RUNNING);
    }

    public void pause() {
        if (state != STATE_RUNNING) return;
        handler.removeCallbacks(step);
        remaining = Math.max(0, dueTime - SystemClock.uptimeMillis());
        setState(STATE_PAUSED);
    }

    public void resume() {
        if (state != STATE_PAUSED) return;
        post(remaining);
        setState(STATE_RUNNING);
    }

    /**
     * Stops the playback; the callback hears of the stopped record, or why nothing was stopped.
     */
    public void requestStop(ConfigLoader.ConfigCallback callback) {
        if (state == STATE_STOPPED) {
            if (callback != null) callback.onFailed("motion player is not running");
            return;
        }
        handler.removeCallbacks(step);
        setState(STATE_STOPPED);
        if (callback != null) callback.onLoaded(config);
    }

    public boolean isRunning() {
        return state != STATE_STOPPED;
    }

    public final void post(long delay) {
        dueTime = SystemClock.uptimeMillis() + delay;
        handler.postDelayed(step, delay);
    }

    public final void setState(int newState) {
        state = newState;
        if (listener != null) listener.onStateChanged(this, newState);
    }

    /**
     * Sends one recorded touch to the game's top activity, as it was recorded.
     */
    public final void dispatch(Chunk chunk) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null) return;
        long now = SystemClock.uptimeMillis();
        if ((chunk.action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, chunk.action, chunk.pointerCount,
                chunk.pointerProperties.toArray(new MotionEvent.PointerProperties[0]),
                chunk.pointerCoords.toArray(new MotionEvent.PointerCoords[0]),
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
