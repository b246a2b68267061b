package com.gh.accelerator.core;

import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.gh.accelerator.NativeHelper;

/**
 * The mode prompt's restart: switches to the opposite acceleration mode and restarts the game,
 * where the new mode takes effect.
 */
public class AccModeRestartAction implements BaseMenuDialog.ClickListener {

    public final MotionController presenter;

    public AccModeRestartAction(MotionController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onMenuClick(BaseMenuDialog dialog, View view) {
        NativeHelper nativeHelper = NativeHelper.getInstance();
        nativeHelper.setAccMode(nativeHelper.getOppositeMode());
        dialog.dismiss();
        AppUtils.relaunchApp(true);
    }
}
