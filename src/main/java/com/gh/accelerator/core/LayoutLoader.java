package com.gh.accelerator.core;

import android.app.Activity;

/**
 * PluginViewLoader under the name the panel uses.
 */
public class LayoutLoader extends PluginViewLoader {

    public LayoutLoader(Activity activity) {
        super(activity);
    }
}
