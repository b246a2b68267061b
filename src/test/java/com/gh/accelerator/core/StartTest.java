/*
 * Launches the example game's activity, lets four minutes of the clock pass, then checks that the
 * startup, hook status, keep-alive and game_activation events all reached the server.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;

import com.gh.accelerator.host.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class StartTest extends ExampleHost {

    /**
     * Takes the event name of the first log in each log group; the TreeSet drops repeats, so an
     * event sent several times counts once.
     */
    static TreeSet<String> events() throws Exception {
        TreeSet<String> events = new TreeSet<>();
        for (String group : server.logGroups()) {
            events.add(new JSONObject(group).getJSONArray("__logs__").getJSONObject(0).optString("event"));
        }
        return events;
    }

    @Test
    public void startSetsEverythingGoingAndItsEventsReachTheServer() throws Exception {
        UnscaleTimeUtils.getInstance();
        // Checked before any activity is built.
        assertEquals(GameActivity.class.getName(), DialogManager.getInstance().launchActivityName);
        // The first resume goes through the observers and records game_activation.
        Robolectric.buildActivity(GameActivity.class).setup();
        // Four minutes cover the keep-alive events sent at one to four minutes.
        idle(Duration.ofMinutes(4));
        List<String> expected = Arrays.asList("plugin_activation", "native_hooked_status", "plugin_check_alive",
                "plugin_check_alive_1m", "plugin_check_alive_2m", "plugin_check_alive_3m", "plugin_check_alive_4m",
                "game_activation", "floating_window");
        waitFor(() -> events().containsAll(expected));
    }
}
