/*
 * Drives the save dialog shown after a gesture recording. start fills in a free default name such
 * as 方案N, an interval of 10 and a count of 1, and the input callbacks trim leading zeros, cap the
 * interval and track name clashes. onPositiveClick copies the fields into the RecordInfo and runs
 * a ZipExportTask that writes the recorded chunks to a .lua and a .lua.zip file. When that
 * succeeds, the record is inserted into the shared ItemDataSet. onShown creates the stats event
 * that later callbacks update and that onDismiss sends.
 */
package com.gh.accelerator.core;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class LuaExportPresenter implements ExportCallbacks {
    public MotionRecordSettingDialog dialog;
    //已录制操作
    public List<Chunk> items;
    //录制方案
    public RecordInfo scheme;

    /**
     * Default name picked in start; it is saved when the name field is left empty.
     */
    public String schemeName;
    public ItemDataSet schemeStore;
    /**
     * Count text saved on entering unlimited mode and put back into the field on leaving it.
     */
    public String limitValue;
    public int defaultInterval, defaultCount;
    /**
     * nameExists is set by onNameChanged and makes onPositiveClick return without saving.
     */
    public boolean unlimited, nameExists;
    public GestureScript exporter;

    public CountDownTimer countdownTimer;
    //打点
    public SaveRecordDialogDismissEvent stats;

    public LuaExportPresenter(MotionRecordSettingDialog dialog, List<Chunk> items, RecordInfo scheme) {
        this.dialog = dialog;
        this.items = items;

        Log.i(String.valueOf(scheme));
        this.scheme = scheme;
        // The same shared store is used for the default name search, the clash check and the
        // insert.
        this.schemeStore = ItemDataSet.InstanceHolder.INSTANCE;

        this.exporter = new GestureScript();
    }

    @Override
    public void onShown() {
        // stats is created here, so onShown must run before onDismiss or onLoopModeSwitch can use it.
        stats = new SaveRecordDialogDismissEvent();
        stats.pageViews++;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void start() {
        dialog.titleText.setText("保存方案");
        dialog.negativeText.setText("放弃");
        dialog.positiveText.setText("保存");

        //自动拼一个方案名字
        int i = schemeStore.size();
        // Counts up from size plus one until a name is free; with 3 schemes stored and 方案4 taken,
        // the result is 方案5.
        do {
            i += 1;
            schemeName = "方案" + i;
        } while (schemeStore.containsKey(schemeName));

        dialog.nameInput.setText(schemeName);
        dialog.nameInput.setHint(schemeName);

        defaultInterval = 10;
        dialog.loopIntervalInput.setText(String.valueOf(defaultInterval));
        dialog.loopIntervalInput.setHint(String.valueOf(defaultInterval));

        unlimited = false;
        defaultCount = 1;

        final String initCount = String.valueOf(defaultCount);
        dialog.loopCountInput.setText(initCount);
        dialog.loopCountInput.setHint(initCount);
        // Both get false here because unlimited has just been reset.
        dialog.setLoopInputsEnabled(unlimited);
        dialog.setLoadingVisible(unlimited);
        dialog.closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        // Reads values from the scheme, which onPositiveClick fills; a dismiss without saving
        // sends whatever the scheme already held.
        stats.loopCount = scheme.loopCount;
        stats.loopInterval = scheme.loopInterval;

        stats.luaScriptFileSize = scheme.luaFileSize;
        stats.totalMotion = scheme.motionCount;
        stats.totalCastTime = scheme.castTime;
        stats.allRecordCount = schemeStore.items.size();
        stats.recordName = scheme.name;
        stats.execute();
    }

    @Override
    public void onNameChanged(String name) {
        // An empty field saves under the default name, which is no clash.
        boolean exists = !TextUtils.isEmpty(name)
                && ItemDataSet.InstanceHolder.INSTANCE.itemsByKey.containsKey(name);
        nameExists = exists;
        dialog.setNameErrorVisible(exists);
    }

    @Override
    public void onLoopModeSwitch(String countString) {
        // The counter is chosen by the mode in effect before the toggle.
        if (unlimited) {
            stats.endlessLoopOnHits += 1;
        } else {
            stats.endlessLoopOffHits += 1;
        }

        unlimited = !unlimited;

        // The text typed before entering unlimited mode is kept so that switching back can restore
        // it.
        if (unlimited) {
            limitValue = countString;
        }

        // Unlimited mode empties the field and shows 无限 as the hint; limited mode restores the
        // saved text, with the default count as the hint.
        final String count = unlimited ? "" : String.valueOf(limitValue);
        dialog.loopCountInput.setText(count);
        final String hint = unlimited ? "无限" : String.valueOf(defaultCount);
        dialog.loopCountInput.setHint(hint);
        dialog.setLoopInputsEnabled(unlimited);
    }


    @Override
    public void onCloseClick() {
        // Only discards the recorded items; the dialog stays open.
        items.clear();
    }

    @Override
    public void onLoopCountChanged(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }

        char[] chars = number.toCharArray();
        // Removes one leading zero per call, so 0 becomes empty and 05 becomes 5.
        if (chars[0] == '0') {
            dialog.loopCountInput.setText(number.substring(1));
        }
    }


    @Override
    public void onLoopIntervalChanged(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }

        char[] chars = number.toCharArray();
        if (chars[0] == '0') {
            dialog.loopIntervalInput.setText(number.substring(1));
        }

        // Only values of three or more characters can exceed 600, so shorter ones skip parsing;
        // for example, 750 is replaced with 600.
        if (chars.length >= 3) {
            int num = Integer.parseInt(number);
            if (num > 600) {
                dialog.loopIntervalInput.setText("600");
            }
        }
    }

    @Override
    public void onNegativeClick() {
        items.clear();
        dialog.dismiss();
        // Discards the recording, closes this dialog and asks the manager for dialog 3, as the
        // successful save does.
        dialog.manager.showDialog(3);
    }

    @Override
    public void onPositiveClick(String name, String loops, String interval) {
        if (nameExists) {
            return;
        }

        if (TextUtils.isEmpty(name)) {
            scheme.name = schemeName;
        } else {
            scheme.name = name;
        }

        if (TextUtils.isEmpty(loops)) {
            // An empty count field, which is what unlimited mode leaves, stores 0.
            scheme.loopCount = 0;
        } else {
            scheme.loopCount = Integer.valueOf(loops);
        }

        // An empty interval field falls back to defaultInterval (10).
        if (TextUtils.isEmpty(interval)) {
            scheme.loopInterval = defaultInterval;
        } else {
            scheme.loopInterval = Integer.valueOf(interval);
        }

        showProgress(true);

        // Both outputs are named by the scheme's createdTime, and earlier files with those names
        // are deleted first so a re-save starts fresh.
        File zipFile = new File(PluginFiles.getInstance().getLuaScriptsDir(), scheme.createdTime + ".lua.zip");
        FileUtils.delete(zipFile);

        File luaFile = new File(PluginFiles.getInstance().getLuaScriptsDir(), scheme.createdTime + ".lua");
        FileUtils.delete(luaFile);

        // The callbacks finish the save: an error only hides progress, while onFinish records the
        // file path and size and then inserts the scheme.
        exporter.output = new GestureScript.Output() {
            @Override
            public void onProgress(int index, String lua) {
                Log.i("onWriting index:" + index + ", line:\n" + lua);
            }

            @Override
            public void onError(Throwable t) {
                Log.i("write lua script onFail " + t.toString());
                showProgress(false);
            }

            @Override
            public void onFinish(File file, long duration, int index) {
                Log.i(String.format(Locale.getDefault(), "write lua script onSuccess file:%s, castTime:%d, lineCount:%d", file.getAbsolutePath(), duration, index));
                // A new save sets the modification time to the creation time and resets the
                // modification count to 0.
                scheme.modificationTime = scheme.createdTime;
                scheme.modificationCount = 0;

                scheme.luaFilePath = file.getAbsolutePath();
                scheme.luaFileSize = file.length();
                Log.i(scheme.toString());
                schemeStore.insertItem(scheme, new ItemDataSet.ResultCallback<RecordInfo>() {
                    @Override
                    public void onSuccess(RecordInfo value) {
                        Log.i("notifyInsert record onSuccess");
                        showProgress(false);
                        dialog.dismiss();
                        dialog.manager.showDialog(3);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A constraint violation is shown to the user as a name clash; other
                        // errors are only logged.
                        if (error instanceof SQLiteConstraintException) {
                            dialog.setNameErrorVisible(true);
                        } else {
                            Log.e("notifyInsert record onFail " + error.toString());
                        }

                        showProgress(false);
                    }
                });
            }
        };

        // Export state is reset here because the same GestureScript instance is reused for every
        // save.
        exporter.actions = items;
        exporter.file = zipFile;
        exporter.tempFile = luaFile;
        exporter.index = 0;
        exporter.lastTime = 0L;

        //取消上一次未完成的写入任务
        ThreadUtils.SimpleTask previousTask = exporter.task;
        // An earlier export that is still running is cancelled before the new task replaces it.
        if (previousTask != null) {
            previousTask.cancel();
        }

        exporter.task = new ZipExportTask(exporter);
        ThreadUtils.executeByCached(exporter.task);
    }

    /**
     * With true, shows the spinner and mask and starts a 400 countdown that hides only the mask,
     * so the spinner stays. With false, cancels the countdown and hides the spinner, leaving the
     * mask in whatever state the countdown left it.
     */
    public final void showProgress(final boolean loadingMode) {
        if (loadingMode) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            countdownTimer = new CountDownTimer(400L) {
                @Override
                public void onFinish() {
                    dialog.setMaskVisible(false);
                }
            };

            //加载动效
            dialog.setLoadingVisible(loadingMode);
            //全局遮罩
            dialog.setMaskVisible(loadingMode);
            countdownTimer.start();
        } else {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            //隐藏加载动效
            dialog.setLoadingVisible(false);
        }
    }
}
