package com.gh.accelerator.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.gh.accelerator.accplugin.R;

/**
 * The floating icon over the game (dialog types 0 and 1). A tap records event 8, closes the icon
 * and opens the panel.
 */
public class FloatingIconDialog extends BaseMenuDialog {

    public View icon;

    public FloatingIconDialog(Activity activity) {
        super(activity, 0, false);
    }

    @Override
    public boolean initViews() {
        try {
            setContentView(new PluginViewLoader(getOwnerActivity()).createView(true, R.layout.dialog_floating_icon));
            icon = findViewById(R.id.iv_floating_icon);
        } catch (PluginViewLoader.LoadException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!contentReady)
            return;

        window.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The listener makes show() register the icon with the manager and dismiss() remove it.
        lifecycleListener = new LifecycleListener() {
            @Override
            public void onDismissed(BaseMenuDialog dialog) {}

            @Override
            public void onShown(BaseMenuDialog dialog) {}

            @Override
            public void onCancelled(BaseMenuDialog dialog) {}
        };
        clickListener = new ClickListener() {
            @Override
            public void onMenuClick(BaseMenuDialog dialog, View view) {
                EventFactory.getInstance().recordEvent(8, 0);
                dismiss();
                manager.showDialog(3);
            }
        };
        TextUtils2.bindClick(icon, this);
    }
}
