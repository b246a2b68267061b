package com.gh.accelerator.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.gh.accelerator.host.GameActivity;
import com.gh.accelerator.host.GameApplication;
import com.gh.accelerator.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs each test in the example host (stubs/com/gh/accelerator/host): its application starts the
 * plug-in, pointed at a stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHost.Host.class)
public abstract class ExampleHost {
    /**
     * Shared by all tests of a class; sentStats reads from it.
     */
    static StandInServer server;

    /** The example host, with GameActivity as the launcher activity that a manifest would declare. */
    public static class Host extends GameApplication {
        @Override
        public void onCreate() {
            // Registered before super.onCreate, which starts the plug-in, so the launcher activity
            // is already known when the plug-in starts.
            ComponentName game = new ComponentName(this, GameActivity.class);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                shadowOf(getPackageManager()).addActivityIfNotPresent(game);
                shadowOf(getPackageManager()).addIntentFilterForActivity(game, launcher);
            } catch (Exception e) {
                // Turns the shadow call's checked failure into a test failure.
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start(0);
        System.setProperty("accplugin.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that tests in later classes start without an address.
        System.clearProperty("accplugin.server");
    }

    /** Lets the next test's application start the plug-in again. */
    @After
    public void forgetPlugin() {
        DialogManager.instance = null;
        EventFactory.sInstance = null;
        // Drops the activities tracked by the previous test's application, which would otherwise
        // linger in the shared tracker.
        ActivityTracker.getInstance().activities.clear();
    }

    static void idle(Duration duration) {
        // Runs the main-looper tasks that fall due within duration; Duration.ZERO runs those due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit. Each round first runs pending main-looper work,
        // then sleeps so background threads can progress.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle(Duration.ZERO);
            Thread.sleep(50);
        }
        // The condition is checked once more, so one that is still false fails the test here.
        assertTrue(condition.call());
    }

    /** The dialog shown last, while it shows. */
    static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Also gives null when the latest dialog has been dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The details under key of each log of that event that reached the stand-in server, in order. */
    static List<JSONObject> sentStats(String event, String key) throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        for (String group : server.logGroups()) {
            // Only the first log of each group is examined.
            JSONObject log = new JSONObject(group).getJSONArray("__logs__").getJSONObject(0);
            if (event.equals(log.optString("event"))) {
                // The value under key is itself JSON text, as RecordStats writes it, so it is
                // parsed again. For example, event "dismiss_introduction_dialog" with key
                // "introduction_dialog" gives one object per dialog log.
                sent.add(new JSONObject(log.getString(key)));
            }
        }
        return sent;
    }
}
