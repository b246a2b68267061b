package com.gh.accelerator.host;

import android.app.Application;

import com.gh.accelerator.core.PluginEntry;

/**
 * Stand-in for the game that loads the plug-in (the example host): its Application starts the
 * plug-in.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PluginEntry.start(this);
    }
}
