package com.gh.accelerator.core;

import android.view.View;

/**
 * Menu click that turns off motion controls and asks the shared player, if any, to stop. The stop
 * result is only logged.
 */
public class DismissClickListener implements BaseMenuDialog.ClickListener {
    public final int dialogType;
    public final RecordInfo record;
    public final MotionController controller;

    public DismissClickListener(MotionController controller, RecordInfo record, int dialogType) {
        this.controller = controller;
        this.record = record;
        this.dialogType = dialogType;
    }

    @Override
    public void onMenuClick(BaseMenuDialog dialog, View v) {
        ConfigLoader.ConfigCallback callback = new ConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded(MotionConfig motionConfig) {
                Log.d("tryDismissRecorder#onLoadSuccess(" + motionConfig + ')');
            }

            @Override
            public void onFailed(String reason) {
                Log.e("tryDismissRecorder#onLoadFailed(" + reason + ')');
            }
        };

        // Controls are disabled before the stop request, even when there is no player.
        controller.view.setMotionControlsEnabled(false);
        MotionPlayer player = ConfigLoader.Holder.INSTANCE.player;
        if (player != null) {
            player.requestStop(callback);
        }
    }
}
