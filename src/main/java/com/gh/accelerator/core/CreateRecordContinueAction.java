package com.gh.accelerator.core;

import android.view.View;

/**
 * The "stop the running record and create a new one" prompt's continue: stops the player, then
 * opens the recorder.
 */
public class CreateRecordContinueAction implements BaseMenuDialog.ClickListener {

    public final MotionController presenter;

    public CreateRecordContinueAction(MotionController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onMenuClick(BaseMenuDialog dialog, View view) {
        dialog.dismiss();
        presenter.stopMotion(new ConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded(MotionConfig motionConfig) {
                presenter.view.refreshMenu();
            }

            @Override
            public void onFailed(String reason) {
                Log.e("stop before recording: " + reason);
                presenter.view.refreshMenu();
            }
        });
    }
}
