/*
 * Drives MotionRecordSettingDialog over records put into the store and checks what it writes back.
 * The edit test types names to see when the duplicate-name error appears, saves a renamed record
 * with a changed loop setup, then reloads it to check the stored fields and the new order. The
 * delete test goes through the confirming PromptDialog twice: it cancels once and confirms once,
 * then checks that the row and its script file are gone. Both tests end by waiting for the
 * statistics each dialog sends as it closes.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;

/** Editing and deleting a saved record. */
public class RecordStoreTest extends RecordHost {

    @Test
    public void editingUpdatesTheRecordAndMovesItFirst() throws Exception {
        put("方案1", 100);
        put("方案2", 200);
        load();
        // With 方案2 put at 200 and 方案1 at 100, 方案1 loads at index 1, as the name in the dialog
        // confirms; the save below moves it to index 0.
        RecordInfo first = store.items.get(1);
        MotionRecordSettingDialog dialog = show(new MotionRecordSettingDialog(game, first));
        assertEquals("方案设置", dialog.titleText.getText().toString());
        assertEquals("删除", dialog.negativeText.getText().toString());
        assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());
        assertEquals("方案1", dialog.nameInput.getText().toString());
        assertEquals("2", dialog.loopCountInput.getText().toString());

        // A name held by another loaded record shows the error while typing, before any save.
        dialog.nameInput.setText("方案2");
        assertEquals(View.VISIBLE, dialog.nameErrorText.getVisibility());
        dialog.nameInput.setText("方案1"); // its own name again
        assertEquals(View.GONE, dialog.nameErrorText.getVisibility());
        dialog.nameInput.setText("方案2");
        dialog.nameInput.setText(""); // cleared, it keeps its own name
        assertEquals(View.GONE, dialog.nameErrorText.getVisibility());
        // A name only the database holds fails there and shows the same error.
        put("暗号", 50);
        // While typing, 暗号 raises no error, because it was put after the last load and is not
        // among the loaded items.
        dialog.nameInput.setText("暗号");
        assertEquals(View.GONE, dialog.nameErrorText.getVisibility());
        dialog.positiveButton.performClick();
        waitFor(() -> dialog.nameErrorText.getVisibility() == View.VISIBLE);
        // The failed save leaves the dialog open, so the same dialog is saved again below.
        assertTrue(dialog.isShowing());

        // Thread.sleep passes real time, so the next click on the positive button comes more than
        // 510 ms after the first.
        Thread.sleep(510);
        dialog.nameInput.setText("晨练");
        dialog.loopIntervalInput.setText("30");
        // This click is what gives loopCount 0 after the reload and brings the
        // endless_loop_off_btn_hits counter to 1.
        dialog.switchIcon.performClick();
        // A listener that was collected is dropped on the way, and the save still goes through.
        WeakReference<ItemDataSet.ItemListListener> collected = new WeakReference<>(null);
        // Added at index 0, so it is met before the store's own listeners; its get() gives null.
        store.listeners.listeners.add(0, collected);
        dialog.positiveButton.performClick();
        waitFor(() -> !dialog.isShowing());
        assertPanelShows();
        assertFalse(store.listeners.listeners.contains(collected));
        assertEquals(first, store.items.get(0));
        assertTrue(store.containsKey("晨练"));
        assertFalse(store.containsKey("方案1"));

        load();
        RecordInfo updated = store.items.get(0);
        assertEquals("晨练", updated.name);
        assertEquals(100, updated.createdTime);
        assertEquals(0, updated.loopCount);
        assertEquals(30, updated.loopInterval);
        // One edit gives modificationCount 1, and a modificationTime above 200 shows it was set
        // after both put times.
        assertEquals(1, updated.modificationCount);
        assertTrue(updated.modificationTime > 200);

        waitFor(() -> stats("dismiss_update_motion_record_dialog", "update_motion_record_dialog")
            .optInt("endless_loop_off_btn_hits") == 1);
    }

    @Test
    public void deletingAsksFirstThenRemovesTheRowAndTheScript() throws Exception {
        // createNewFile returns false when the file already exists, which fails the test, so the
        // scripts directory must start without it.
        File script = new File(PluginFiles.getInstance().getLuaScriptsDir(), "300.lua.zip");
        assertTrue(script.createNewFile());
        RecordInfo record = put("方案1", 300);
        record.luaFilePath = script.getAbsolutePath();
        // luaFilePath is set after put, so updateRecord writes it to the row before load reads the
        // row back.
        store.dataStore.updateRecord(record);
        load();
        MotionRecordSettingDialog dialog = show(new MotionRecordSettingDialog(game, store.items.get(0)));

        dialog.negativeButton.performClick();
        idle(Duration.ZERO);
        PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除该方案", prompt.contentView.getText().toString());
        // While the prompt shows, the setting dialog is hidden; cancelling brings it back with the
        // record untouched.
        assertFalse(dialog.isShowing());
        prompt.negativeButton.performClick();
        assertFalse(prompt.isShowing());
        assertTrue(dialog.isShowing());

        Thread.sleep(510);
        dialog.negativeButton.performClick();
        idle(Duration.ZERO);
        PromptDialog confirm = (PromptDialog) ShadowDialog.getLatestDialog();
        confirm.positiveButton.performClick();
        waitFor(() -> !confirm.isShowing());
        assertFalse(dialog.isShowing());
        assertPanelShows();
        // Confirming deletes both the script file the record points at and its row, and a fresh
        // load then finds nothing.
        assertFalse(script.exists());
        load();
        assertEquals(0, store.size());
        waitFor(() -> stats("dismiss_prompt_dialog", "prompt_dialog").optInt("positive_btn_hits") == 1);
    }
}
