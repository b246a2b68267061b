package com.gh.accelerator.core;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's resumed activities, oldest first, held weakly; ActivityTracker2 keeps the list.
 */
public class ActivityTracker {
    public static final ActivityTracker instance = new ActivityTracker();
    public final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /** The last added activity that is still held, or null. */
    public Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /** Drops the activity's entry and the cleared ones. */
    public void track(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity tracked = iterator.next().get();
            if (tracked == null || tracked == activity) {
                iterator.remove();
            }
        }
    }
}
