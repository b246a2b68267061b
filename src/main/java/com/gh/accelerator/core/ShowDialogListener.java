/*
 * Menu click handler that shows the owning MotionController's view and then dismisses the clicked
 * dialog.
 */
package com.gh.accelerator.core;

import android.view.View;

public class ShowDialogListener implements BaseMenuDialog.ClickListener {

    public final MotionController owner;

    public ShowDialogListener(MotionController owner) {
        this.owner = owner;
    }

    @Override
    public void onMenuClick(BaseMenuDialog dialog, View view) {
        owner.view.show();
        dialog.dismiss();
    }
}
