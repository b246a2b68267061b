package com.gh.accelerator.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gh.accelerator.server.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;

/**
 * Runs each test in the example host (stubs/com/gh/accelerator/host): its application starts the
 * plug-in, pointed at a stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "host/AndroidManifest.xml")
public abstract class ExampleHost {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start(0);
        System.setProperty("accplugin.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("accplugin.server");
    }

    /** Lets the next test's application start the plug-in again. */
    @After
    public void forgetPlugin() {
        DialogManager.instance = null;
        EventFactory.sInstance = null;
        ActivityTracker.getInstance().activities.clear();
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
