package com.gh.accelerator.core;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the accelerator panel (AcceleratorDialog, written by the panel issue) until that
 * compiles: an empty dialog of type 3, so that DialogManager builds and the icon has a panel to
 * open. Delete this file when AcceleratorDialog.java comes off the pom's excludes list.
 */
class AcceleratorDialog extends BaseMenuDialog {

    AcceleratorDialog(Activity activity) {
        super(activity, 3, false);
    }

    @Override
    public boolean initViews() {
        setContentView(new View(getContext()));
        return true;
    }
}
