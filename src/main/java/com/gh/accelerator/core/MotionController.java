package com.gh.accelerator.core;

import com.blankj.utilcode.util.ThreadUtils;
import com.gh.accelerator.NativeHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Runs the accelerator panel and its motion page.
 */
public class MotionController implements ItemDataSet.ItemListListener, MotionPlayer.StateListener {
    public static final int MIN_SCALE = 0;
    public static final int MAX_SCALE = 999;

    public AcceleratorDialog view;
    public MainDialogStats statistics = new MainDialogStats();
    public boolean accEnabled;
    public int accScale = 1;
    public int guidedScale = -1;
    public int appliedScale = 1;

    /**
     * Strong references to the listeners handed to ItemDataSet, which holds them weakly.
     */
    public RecordAdapter recordAdapter;
    public ItemDataSet.ItemListListener dataSetListener;
    public RecordInfo selectedRecord;

    public static class Holder {
        public static final MotionController INSTANCE = new MotionController();
    }

    /**
     * Binds the panel that was just created: the saved scale and tab, the switch, the guided
     * scale and the records.
     */
    public void init() {
        Prefs prefs = Prefs.get("UaccSettingPrefs");
        accScale = prefs.getInt("accScale", accScale);
        view.setGuidedAccScaleHidden(guidedScale < 0);
        showScale();
        view.setPage(prefs.getInt("mainTabPage", 0));
        view.setAccSwitchState(accEnabled);
        fetchGuidedScale();

        ItemDataSet dataSet = ItemDataSet.InstanceHolder.INSTANCE;
        if (dataSetListener == null) {
            dataSetListener = this;
            dataSet.listeners.listeners.add(new WeakReference<>(dataSetListener));
        }
        for (WeakReference<ItemDataSet.ItemListListener> reference : dataSet.listeners.listeners) {
            if (reference.get() == recordAdapter) {
                dataSet.listeners.listeners.remove(reference);
                break;
            }
        }
        recordAdapter = view.getRecordAdapter();
        dataSet.listeners.listeners.add(0, new WeakReference<ItemDataSet.ItemListListener>(recordAdapter));
        // The records are read from the store once; ItemDataSet keeps them current after that.
        if (dataSet.loaded) {
            selectRecord(dataSet.items, selectedIndex());
            return;
        }
        dataSet.loadItems(new ItemDataSet.ResultCallback<List<RecordInfo>>() {
            @Override
            public void onSuccess(List<RecordInfo> result) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("loadItems: " + throwable);
            }
        });
    }

    /**
     * The guided scale is SpeedStats.avg_speed from the control server; it stays hidden while
     * unknown.
     */
    public void fetchGuidedScale() {
        final String packageName = EventFactory.getInstance().deviceInfo.packageName;
        ThreadUtils.executeByCached(new AsyncTask<>(packageName, SpeedStats.class, "/speed", new ApiCallback<SpeedStats>() {
            @Override
            public void onSuccess(SpeedStats stats) {
                Log.d("SpeedStats => " + stats);
                guidedScale = stats != null && stats.code == 0 ? (int) Math.round(stats.getAvgSpeed()) : -1;
                view.guidedAccScale.setText(String.format(Locale.getDefault(), "X%d", guidedScale));
                view.setGuidedAccScaleHidden(guidedScale < 0);
                view.setAccInfoEnabled(accScale != guidedScale);
            }

            @Override
            public void onFailure(ApiError error) {
                Log.e("SpeedStats: " + error);
            }
        }));
    }

    public void onShown() {
        view.setAccSwitchState(accEnabled);
    }

    public void onCancel() {
        Log.d("AcceleratorDialog cancelled");
    }

    /**
     * Sends the panel's statistics and starts counting anew.
     */
    public void onDismiss() {
        statistics.execute();
        statistics = new MainDialogStats();
    }

    public void setAccEnabled(boolean enabled) {
        accEnabled = enabled;
        NativeHelper.getInstance().setEnabled(enabled);
        if (enabled) {
            applyScale(accScale);
            EventFactory.getInstance().recordEvent(1, 0);
        }
        view.setAccSwitchState(enabled);
    }

    public void applyScale(int scale) {
        NativeHelper.getInstance().setScale(scale);
        appliedScale = scale;
    }

    public void increaseScale(boolean repeat) {
        changeScale(accScale + 1, repeat);
    }

    public void decreaseScale(boolean repeat) {
        changeScale(accScale - 1, repeat);
    }

    /**
     * One step within MIN_SCALE..MAX_SCALE, shown, applied while acceleration is on, and saved.
     */
    public final void changeScale(int scale, boolean repeat) {
        if (scale < MIN_SCALE || scale > MAX_SCALE) {
            return;
        }
        Log.d("scale " + scale + (repeat ? " (repeat)" : ""));
        accScale = scale;
        showScale();
        if (accEnabled) {
            applyScale(accScale);
        }
        Prefs.get("UaccSettingPrefs").putInt("accScale", accScale);
    }

    /**
     * Shows the scale; the guided scale can be applied while it differs from it.
     */
    public final void showScale() {
        view.accScaleText.setText(String.format(Locale.getDefault(), "X%d", accScale));
        view.setAccInfoEnabled(accScale != guidedScale);
    }

    public void openTutorial(int mode) {
        new IntroDialog(view.getOwnerActivity(), mode).show();
    }

    // The motion page

    public boolean isMotionRunning() {
        MotionPlayer player = ConfigLoader.Holder.INSTANCE.player;
        return player != null && player.isRunning();
    }

    /**
     * Play, pause or resume: a paused or running record goes on, else the selected record starts.
     */
    public void toggleMotion() {
        MotionPlayer player = ConfigLoader.Holder.INSTANCE.player;
        if (player != null && player.state == MotionPlayer.STATE_RUNNING) {
            player.pause();
        } else if (player != null && player.state == MotionPlayer.STATE_PAUSED) {
            player.resume();
        } else if (selectedRecord != null) {
            playRecord(selectedRecord);
        }
    }

    public final void playRecord(RecordInfo record) {
        view.setMotionControlsEnabled(false);
        view.setLoadingVisible(true);
        ConfigLoader.Holder.INSTANCE.load(record, new ConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded(MotionConfig motionConfig) {
                view.setLoadingVisible(false);
                view.setMotionControlsEnabled(true);
                // The acceleration follows the record's scale.
                if (motionConfig.record.accRate != accScale) {
                    changeScale(motionConfig.record.accRate, false);
                }
                applyScale(accScale);
                MotionPlayer player = new MotionPlayer(motionConfig, MotionController.this);
                ConfigLoader.Holder.INSTANCE.player = player;
                player.play();
            }

            @Override
            public void onFailed(String reason) {
                Log.e("load motion failed: " + reason);
                view.setLoadingVisible(false);
                view.setMotionControlsEnabled(true);
            }
        });
    }

    /**
     * The stop button's job (DismissClickListener); the callback then hears of the stopped record.
     */
    public void stopMotion(ConfigLoader.ConfigCallback callback) {
        MotionPlayer player = ConfigLoader.Holder.INSTANCE.player;
        new DismissClickListener(this, selectedRecord, view.dialogType).onMenuClick(view, view.motionPlayerOff);
        if (callback != null) {
            if (player != null) {
                callback.onLoaded(player.config);
            } else {
                callback.onFailed("no motion player");
            }
        }
    }

    @Override
    public void onStateChanged(MotionPlayer player, int state) {
        view.setMotionControlsEnabled(true);
        view.updatePlayerState(state);
    }

    public void setPanelVisible(boolean visible) {
        view.setRecordListVisible(visible);
    }

    /**
     * Opens the edit dialog of the selected record in place of the panel.
     */
    public void openRecordEditor() {
        if (selectedRecord == null) {
            return;
        }
        view.dismiss();
        new MotionRecordSettingDialog(view.getOwnerActivity(), selectedRecord).show();
    }

    public void onRecordSelected(int index) {
        view.getRecordAdapter().selectionListener.onSelectionConfirm(index);
        selectedRecord = recordAdapter.getItem(index);
    }

    public void onRecordReplaySelected(int index) {
        onRecordSelected(index);
        if (isMotionRunning()) {
            stopMotion(null);
        }
        toggleMotion();
    }

    /**
     * Selects the record at index, or the first one; with no records the empty page shows.
     */
    public final void selectRecord(List<RecordInfo> items, int index) {
        view.setAutoMotionEmpty(items.isEmpty());
        if (items.isEmpty()) {
            selectedRecord = null;
            return;
        }
        if (index < 0 || index >= items.size()) {
            index = 0;
        }
        view.selectRecord(index);
        selectedRecord = items.get(index);
    }

    /**
     * The selected record's index in the data set, or -1.
     */
    public final int selectedIndex() {
        return selectedRecord == null ? -1 : ItemDataSet.indexOf(ItemDataSet.InstanceHolder.INSTANCE, selectedRecord);
    }

    @Override
    public void onDataSetChanged(List<RecordInfo> items) {
        selectRecord(items, selectedIndex());
    }

    @Override
    public void onItemInserted(List<RecordInfo> items, int index) {
        selectRecord(items, index);
    }

    @Override
    public void onItemRemoved(List<RecordInfo> items, int index) {
        selectRecord(items, selectedIndex());
    }

    @Override
    public void onItemMoved(List<RecordInfo> items, int fromIndex, int toIndex) {
        selectRecord(items, selectedIndex());
    }
}
