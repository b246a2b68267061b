/*
 * Base for the record dialogs' tests: before each test it binds the process-wide record store to a
 * new DAO on the test's database, reloads it and starts the example game. load blocks until the
 * store's asynchronous load reports back; put writes a row directly; stats returns the latest
 * statistics the server received for an event; show opens a setting dialog and lets its posted
 * work run.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gh.accelerator.host.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The example game with the record store bound to the test's database, for the record dialogs' tests. */
public abstract class RecordHost extends ExampleHost {
    /**
     * One store serves the whole process, so every test must rebind and reload it.
     */
    static ItemDataSet store = ItemDataSet.InstanceHolder.INSTANCE;
    Activity game;

    @Before
    public void openGame() throws Exception {
        // The store is process-wide: bind it to this test's database and reload.
        store.dataStore = new MotionRecordDao();
        load();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    static void load() throws Exception {
        List<RecordInfo> done = new ArrayList<>();
        // The callback runs asynchronously: success adds a marker the wait below checks, and a
        // failure is rethrown as an assertion error.
        store.loadItems(new ItemDataSet.ResultCallback<List<RecordInfo>>() {
            public void onSuccess(List<RecordInfo> result) { done.add(null); }
            public void onFailure(Throwable throwable) { throw new AssertionError(throwable); }
        });
        waitFor(() -> !done.isEmpty());
    }

    /** A stored row, as a saved record leaves it. */
    static RecordInfo put(String name, long created) {
        RecordInfo info = new RecordInfo();
        info.name = name;
        info.createdTime = info.modificationTime = created;
        info.loopCount = 2;
        info.loopInterval = 10;
        // An insert that fails returns less than 0 and fails the test here.
        assertTrue(store.dataStore.insertRecord(info) > -1);
        return info;
    }

    /** The details in the latest log group of the event on the server; empty when none came. */
    static JSONObject stats(String event, String key) throws Exception {
        List<JSONObject> sent = sentStats(event, key);
        // Only the last group counts; an empty object lets callers use opt getters while the
        // statistics are still on their way.
        return sent.isEmpty() ? new JSONObject() : sent.get(sent.size() - 1);
    }

    /** Shows the dialog as the recorder (save) or the panel's edit button (edit) does. */
    static MotionRecordSettingDialog show(MotionRecordSettingDialog dialog) {
        dialog.show();
        idle(Duration.ZERO);
        return dialog;
    }

    static void assertPanelShows() {
        // The panel is the BaseMenuDialog whose type is 3, and it must be the latest dialog shown.
        assertEquals(3, ((BaseMenuDialog) ShadowDialog.getLatestDialog()).dialogType);
    }
}
