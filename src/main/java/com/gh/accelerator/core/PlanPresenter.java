/*
 * Drives the plan settings dialog for one RecordInfo. start fills the name, interval and
 * loop-count inputs, and the text handlers strip one leading zero and cap the interval at 600.
 * Save sends an edited copy to the repository, and delete asks for confirmation before removing
 * the record and its lua file. stats counts page events and is created in onShown, then sent in
 * onDismiss. setLoading shows a spinner and a mask, and a timer hides the mask.
 */
package com.gh.accelerator.core;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

public class PlanPresenter implements ExportCallbacks {
    public ItemDataSet repository;
    public UpdateMotionRecordEvent stats;
    public MotionRecordSettingDialog view;
    public RecordInfo recordInfo;
    /**
     * True when the plan loops without limit (loop count below 1). onLoopModeSwitch flips it.
     */
    public boolean unlimited;
    /**
     * The finite count used as the hint and as the fallback when the count field is empty. It is 1
     * when the plan starts unlimited.
     */
    public int limit;
    /**
     * The count-field text to restore when switching back from unlimited.
     */
    public String limitText;
    public boolean exists;
    public CountDownTimer countDown;

    public PlanPresenter(MotionRecordSettingDialog view, RecordInfo recordInfo) {
        this.view = view;
        this.recordInfo = recordInfo;
        this.repository = ItemDataSet.InstanceHolder.INSTANCE;
    }

    @Override
    public void onShown() {
        // stats is only created here, so onShown must run before onDismiss or onLoopModeSwitch
        // touch it.
        stats = new UpdateMotionRecordEvent();
        stats.pageViews++;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void start() {
        view.titleText.setText("方案设置");
        view.negativeText.setText("删除");
        view.positiveText.setText("保存");

        String name = recordInfo.name;

        view.nameInput.setText(name);
        view.nameInput.setHint(name);

        String intervalString = String.valueOf(recordInfo.loopInterval);
        view.loopIntervalInput.setText(intervalString);
        view.loopIntervalInput.setHint(intervalString);

        // For example, a loopCount of 0 gives an empty field, the hint 无限 and limit 1, while 4
        // gives the field text and hint "4".
        unlimited = recordInfo.loopCount < 1;
        view.setLoopInputsEnabled(unlimited);
        if (unlimited) {
            limit = 1;

            view.loopCountInput.setHint("无限");
            view.loopCountInput.setText("");
            limitText = "";
        } else {
            limit = recordInfo.loopCount;

            String limitString = String.valueOf(limit);
            view.loopCountInput.setHint(limitString);
            view.loopCountInput.setText(limitString);
            limitText = limitString;
        }

        view.setLoadingVisible(false);
        view.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoopIntervalChanged(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        char[] textChars = text.toCharArray();
        // Only one leading character is dropped, so "05" becomes "5". The 600 check below still
        // reads the original text.
        if (textChars[0] == '0') {
            view.loopIntervalInput.setText(text.substring(1));
        }

        // One- and two-digit values can't exceed 600, so parsing is skipped for them. For example,
        // "750" or "0700" becomes "600".
        if (textChars.length >= 3 && Integer.parseInt(text) > 600) {
            view.loopIntervalInput.setText("600");
        }
    }

    @Override
    public void onDismiss() {
        // Stops a pending mask timer so it doesn't run after the dialog closes.
        if (countDown != null) {
            countDown.cancel();
        }

        String name = recordInfo.name;
        if (name != null) {
            // Reads the stored record under the plan's name. When nothing matches, the stats are
            // sent without loop values.
            RecordInfo recordInfo = repository.itemsByKey.get(name);
            if (recordInfo != null) {
                stats.loopCount = recordInfo.loopCount;
                stats.loopInterval = recordInfo.loopInterval;
            }
            stats.execute();
        }
    }

    @Override
    public void onLoopCountChanged(String limitCount) {
        if (TextUtils.isEmpty(limitCount)) {
            return;
        }

        char[] textChars = limitCount.toCharArray();
        if (textChars[0] == '0') {
            view.loopCountInput.setText(limitCount.substring(1));
        }
    }

    @Override
    public void onLoopModeSwitch(String text) {
        // The hit is counted by the mode before the flip.
        if (unlimited) {
            stats.endlessLoopOnHits++;
        } else {
            stats.endlessLoopOffHits++;
        }

        unlimited = !unlimited;

        // Entering unlimited saves the typed count. Switching back puts that text in the field
        // with limit as the hint, so "3" then returns as "3".
        if (unlimited) {
            limitText = text;
        }

        String limitString = unlimited ? "" : String.valueOf(limitText);
        view.loopCountInput.setText(limitString);

        String hintString = unlimited ? "无限" : String.valueOf(limit);
        view.loopCountInput.setHint(hintString);

        view.setLoopInputsEnabled(unlimited);
    }

    @Override
    public void onCloseClick() {
        view.dismiss();
        view.manager.showDialog(3);
    }

    @Override
    public void onPositiveClick(String rawName, String rawLoopCount, String rawLoopInterval) {
        // exists is set by onNameChanged when the typed name matches another plan. Saving is
        // ignored while it is true.
        if (exists) {
            return;
        }

        // Edits a copy, and recordInfo itself is not changed here.
        RecordInfo result = new RecordInfo();
        result.copyFrom(recordInfo);

        if (!TextUtils.isEmpty(rawName)) {
            result.name = rawName;
        }

        // An empty count field saves 0 when unlimited, or else limit; for example, a blank field
        // with limit 5 saves 5.
        result.loopCount = TextUtils.isEmpty(rawLoopCount) ?
                unlimited ? 0 : limit : Integer.valueOf(rawLoopCount);
        if (!TextUtils.isEmpty(rawLoopInterval)) {
            result.loopInterval = Integer.valueOf(rawLoopInterval);
        }

        setLoading(true);

        result.modificationCount++;
        result.modificationTime = UnscaleTimeUtils.getInstance().getCurrentTime();

        repository.updateItem(result, new ItemDataSet.ResultCallback<RecordInfo>() {
            @Override
            public void onSuccess(RecordInfo result) {
                Log.info("notifyUpdate record success");

                setLoading(false);

                view.dismiss();
                view.manager.showDialog(3);
            }

            @Override
            public void onFailure(Throwable exception) {

                // A database constraint failure is shown as a name error.
                if (exception instanceof SQLiteConstraintException) {
                    view.setNameErrorVisible(true);
                } else if (exception instanceof DataSetException) {
                }

                setLoading(false);

                Log.error("notifyUpdate record fail " + exception.toString());
            }
        });
    }

    @Override
    public void onNegativeClick() {
        // The settings dialog is only hidden, so cancelling the prompt can show it again.
        view.hide();

        PromptDialog.Builder builder = PromptDialog.createBuilder();
        builder.title = "提示";
        builder.titleColor = "#ff5d5d5d";
        builder.content = "确认删除该方案";
        builder.negativeButtonText = "取消";
        builder.negativeColor = "#ff5d5d5d";
        builder.positiveButtonText = "删除";
        builder.positiveColor = "#fff64747";
        builder.negativeClickListener = new BaseMenuDialog.ClickListener() {
            @Override
            public void onMenuClick(BaseMenuDialog dialog, View v) {
                dialog.dismiss();
                view.show();
            }
        };
        builder.positiveClickListener = new BaseMenuDialog.ClickListener() {
            @Override
            public void onMenuClick(BaseMenuDialog dialog, View v) {
                setLoading(true);

                repository.deleteItem(recordInfo, new ItemDataSet.ResultCallback<RecordInfo>() {
                    @Override
                    public void onSuccess(RecordInfo info) {
                        Log.info("remove sql db data success");

                        // Deletes the plan's lua file after the record is removed. The second
                        // lookup only decides which result is logged.
                        FileUtils.delete(FileUtils.getFileByPath(info.luaFilePath));

                        File file = FileUtils.getFileByPath(info.luaFilePath);
                        if (file != null && file.exists()) {
                            Log.info("delete file result.lua_file_path error");
                        } else {
                            Log.info("delete file result.lua_file_path success");
                        }

                        setLoading(false);

                        view.dismiss();
                        dialog.dismiss();
                        view.manager.showDialog(3);
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        if (exception instanceof DialogException) {

                        }
                        setLoading(false);
                        Log.error(exception.toString());
                    }
                });
            }
        };
        builder.cancelable = false;
        builder.tag = 4;
        builder.create(view.getOwnerActivity()).show();
    }

    /**
     * true shows the spinner and mask and starts a 400 timer whose finish hides the mask, while
     * the spinner stays. false cancels the timer and hides the spinner.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            if (countDown != null) {
                // Cancelling the earlier timer stops it from hiding the mask for this new load.
                countDown.cancel();
            }
            countDown = new CountDownTimer(400L) {
                @Override
                public void onFinish() {
                    view.setMaskVisible(false);
                }
            };

            view.setLoadingVisible(loading);
            view.setMaskVisible(loading);

            countDown.start();
        } else {
            if (countDown != null) {
                countDown.cancel();
            }

            view.setLoadingVisible(false);
        }
    }

    @Override
    public void onNameChanged(String text) {
        // Only a name that differs from the plan's current one is checked against the existing
        // plans; the plan's own name, or an empty field that keeps it, is no clash.
        exists = !TextUtils.isEmpty(text) && !text.equals(recordInfo.name)
                && ItemDataSet.InstanceHolder.INSTANCE.itemsByKey.containsKey(text);
        // Showing the error also matters because onPositiveClick ignores saves while exists is
        // true.
        view.setNameErrorVisible(exists);
    }
}
