package com.gh.accelerator.core;

/**
 * What MotionRecordSettingDialog asks of its presenter: LuaExportPresenter for a new recording,
 * PlanPresenter for a saved record.
 */
public interface ExportCallbacks {

    void start();

    void onShown();

    void onCancel();

    void onDismiss();

    void onNameChanged(String name);

    void onLoopCountChanged(String count);

    void onLoopIntervalChanged(String interval);

    void onLoopModeSwitch(String count);

    void onPositiveClick(String name, String count, String interval);

    void onNegativeClick();

    void onCloseClick();
}
