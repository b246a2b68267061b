/*
 * Drives the plug-in's floating icon through Robolectric activities and the base class's idling,
 * dialog lookup, test-server and waiting helpers. Each test starts an activity, idles for two
 * seconds and checks what shown() reports. That is how the tests see the icon appear, stay hidden,
 * or give way to the panel.
 */
package com.gh.accelerator.core;

import static com.gh.accelerator.core.PanelTest.tap;
import static com.gh.accelerator.core.PanelTest.text;
import static com.gh.accelerator.core.PanelTest.wordOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;

import com.gh.accelerator.host.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class FloatingIconTest extends ExampleHost {

    /** README's start command: the example game, and what the plug-in shows over it. */
    @Test
    public void iconShowsOverTheGameAndATapOpensThePanel() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(Duration.ofSeconds(2));
        FloatingIconDialog icon = (FloatingIconDialog) shown();
        System.out.println("Over " + game.getLocalClassName() + " the plug-in shows " + icon + " with " + icon.icon);

        assertEquals("加速", text(wordOf(icon.icon)));
        tap(wordOf(icon.icon));
        BaseMenuDialog panel = (BaseMenuDialog) shown();
        // A tap on the icon is expected to open the panel with dialog type 3, hide the icon and
        // leave event 8 recorded.
        assertEquals(3, panel.dialogType);
        assertFalse(icon.isShowing());
        assertFalse(EventFactory.getInstance().isNotRecorded(8));
    }

    @Test
    public void iconWaitsForASurfaceViewRetryingEvery2s() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        idle(Duration.ofSeconds(2));
        // With no SurfaceView in the content nothing is shown yet; adding one lets the next
        // two-second retry bring the icon up.
        assertNull(shown());
        plain.setContentView(new SurfaceView(plain));
        idle(Duration.ofSeconds(2));
        assertTrue(shown() instanceof FloatingIconDialog);
    }

    @Test
    public void controlFetchIsRetriedAfterAFailureAndHideIconKeepsTheIconHidden() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        server.put("/control", pkg, "{\"hideIcon\":true,\"crashWhenStart\":false}");
        // Port 1 on loopback makes the first control fetch fail, so the retry log line appears.
        // Pointing the property back at the test server then lets the retry load hideIcon.
        System.setProperty("accplugin.server", "http://127.0.0.1:1");
        DialogManager manager = DialogManager.getInstance();
        manager.fetchPluginControl();
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("retryGetPluginControl ErrorDetail")));
        System.setProperty("accplugin.server", server.baseUrl());
        waitFor(() -> manager.pluginControl.isHideIcon());

        Robolectric.buildActivity(GameActivity.class).setup();
        idle(Duration.ofSeconds(2));
        assertNull(shown());
        // Restores a control that shows the icon, so later tests see it again.
        server.put("/control", pkg, "{\"hideIcon\":false,\"crashWhenStart\":false}");
    }
}
