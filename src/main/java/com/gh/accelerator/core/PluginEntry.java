package com.gh.accelerator.core;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;

/**
 * The plug-in's start: the game calls start(application) once, from its Application.
 */
public class PluginEntry {

    public static void start(Application application) {
        Utils.init(application);
        UnscaleTimeUtils.instance = new UnscaleTimeUtils();
        DialogManager.init();
        DialogManager.getInstance().observers = new ArrayList<>();
        EventFactory events = EventFactory.getInstance();
        events.recordEvent(0, 0); // plugin_activation
        events.recordEvent(17, 0); // native_hooked_status
        // check-alive: events 2 to 6 at 0 to 4 minutes
        for (int i = 0; i <= 4; i++) {
            events.recordEvent(2 + i, i * 60 * 1000);
        }
    }
}
