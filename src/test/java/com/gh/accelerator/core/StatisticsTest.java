/*
 * Checks the statistics path from recording an event to a log group at the server run by
 * StandInServer, and the cache that keeps an upload the server never got. startPlugin resets the
 * plug-in's UnscaleTimeUtils and EventFactory singletons and sets the accplugin.server property
 * before each test; tearDown stops the server and clears the property. The second test sends to an
 * address where uploads fail, finds the row in the SQLite cache, then runs the heartbeat itself
 * once the address is good again.
 */
package com.gh.accelerator.core;

import static com.gh.accelerator.core.ExampleHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.sls.android.sdk.LogEntityDao;
import com.aliyun.sls.android.sdk.LogManager;
import com.blankj.utilcode.util.Utils;
import com.gh.accelerator.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private StandInServer server;

    /** Starts the plug-in's statistics part as the start class does, pointed at a stand-in server. */
    static StandInServer startPlugin() throws Exception {
        StandInServer server = StandInServer.start(0);
        Utils.init(RuntimeEnvironment.getApplication());
        UnscaleTimeUtils.instance = new UnscaleTimeUtils();
        System.setProperty("accplugin.server", server.baseUrl());
        // Cleared so the next getInstance builds a new EventFactory rather than reusing one from
        // an earlier server.
        EventFactory.sInstance = null;
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startPlugin();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so later tests in the same JVM do not inherit this server's address.
        System.clearProperty("accplugin.server");
    }

    @Test
    public void eventAndDialogStatsArriveAsLogGroupsWithCommonParams() throws Exception {
        // These two calls make the two log groups waited for, plugin_activation and
        // dismiss_main_dialog.
        EventFactory.getInstance().recordEvent(0, 0);
        new MainDialogStats().execute();
        waitFor(() -> server.logGroups().size() == 2);
        String events = "";
        for (String group : server.logGroups()) {
            JSONObject log = new JSONObject(group).getJSONArray("__logs__").getJSONObject(0);
            events += log.getString("event") + " ";
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), log.getString("game_package"));
            JSONObject meta = new JSONObject(log.getString("meta"));
            // Every log carries the same common fields: the game's package name and a meta JSON
            // whose uuid has 32 characters and whose os is android.
            assertEquals(32, meta.getString("uuid").length());
            assertEquals("android", meta.getString("os"));
        }
        assertTrue(events, events.contains("plugin_activation") && events.contains("dismiss_main_dialog"));
    }

    @Test
    public void failedUploadIsCachedAndResentByHeartbeat() throws Exception {
        // Uploads to this address fail, so the event lands in the cache, as the single row below
        // shows.
        System.setProperty("accplugin.server", "http://127.0.0.1:1");
        EventFactory factory = EventFactory.getInstance();
        factory.recordEvent(2, 0);
        LogEntityDao dao = LogManager.getInstance().daoSession.logEntityDao;
        waitFor(() -> dao.count() == 1);
        assertTrue(dao.loadAll().get(0).md5.contains("plugin_check_alive"));

        System.setProperty("accplugin.server", server.baseUrl());
        // Run directly instead of waiting for LogService's 30-second interval; a row is deleted
        // only after its post succeeds.
        factory.logClient.heartbeat.run();
        assertEquals(0, dao.count());
        assertTrue(server.logGroups().get(0).contains("plugin_check_alive"));
    }
}
