package com.gh.accelerator.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen transparent window over the game while a motion is recorded. It shows the recording
 * menu (tipsDialog), hands every touch to the recorder while the menu is recording, and passes it
 * on to the game.
 */
public class MotionRecorderDialog extends BaseMenuDialog {

    public RecordMenuDialog tipsDialog;
    public MotionRecorder recorder;
    public View touchView;

    public MotionRecorderDialog(Activity activity) {
        super(activity, 7, false);
    }

    @Override
    public boolean initViews() {
        touchView = new View(getContext());
        setContentView(touchView);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        recorder = new MotionRecorder(this);
        tipsDialog = new RecordMenuDialog(getOwnerActivity(), recorder);
        tipsDialog.statistics = recorder.statistics;
        recorder.initHandlers();

        lifecycleListener = new LifecycleListener() {
            @Override
            public void onShown(BaseMenuDialog dialog) {
                // Also runs when the dialog is shown again after the exit prompt's cancel.
                tipsDialog.show();
            }

            @Override
            public void onDismissed(BaseMenuDialog dialog) {
                tipsDialog.dismiss();
                recorder.onDismiss();
            }

            @Override
            public void onCancelled(BaseMenuDialog dialog) {
            }
        };

        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The recorder gets a copy, since the event is recycled after dispatch.
                if (tipsDialog.menuState == RecordMenuDialog.MENU_STATE_RECORDING
                        || tipsDialog.menuState == RecordMenuDialog.MENU_STATE_HEALTH) {
                    recorder.eventHandler.obtainMessage(0, MotionEvent.obtain(event)).sendToTarget();
                }
                getOwnerActivity().dispatchTouchEvent(event);
                return true;
            }
        });
    }
}
