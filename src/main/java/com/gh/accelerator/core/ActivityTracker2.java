/*
 * Lifecycle callbacks that tie activities to a DialogManager and to the shared ActivityTracker.
 * Dialogs belonging to an activity are dismissed when it is created or destroyed. On resume the
 * activity is tracked and a show is scheduled, and pausing cancels it. On the first resume only,
 * the manager's observers are notified. Event 9 is recorded once when the launch activity resumes,
 * and event 16 is recorded when the tracker's list is empty after a destroy.
 */
package com.gh.accelerator.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityTracker2 implements Application.ActivityLifecycleCallbacks {

    public final DialogManager manager;
    /**
     * Set after the first resume and never reset here, so observers hear about only the first
     * resumed activity.
     */
    public boolean listenersNotified;

    public ActivityTracker2(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        DialogManager.dismissDialogsOf(manager, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!listenersNotified) {
            for (DialogManager.Observer listener : manager.observers)
                listener.onActivity(activity);
            listenersNotified = true;
        }
        ActivityTracker tracker = ActivityTracker.getInstance();
        tracker.track(activity);
        // A weak reference lets the list hold the activity without keeping it from being garbage
        // collected.
        tracker.activities.add(new WeakReference<>(activity));
        manager.scheduleShow();
        // Matches by suffix of the class name, so a name such as "com.example.MainActivity"
        // matches a launchActivityName of "MainActivity".
        if (activity.getClass().getName().endsWith(manager.launchActivityName))
            if (EventFactory.getInstance().isNotRecorded(9))
                EventFactory.getInstance().recordEvent(9, 0);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        manager.cancelScheduled();
    }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DialogManager.dismissDialogsOf(manager, activity);
        ActivityTracker.getInstance().track(activity);
        boolean noActivity = ActivityTracker.getInstance().activities.size() == 0;
        if (noActivity) EventFactory.getInstance().recordEvent(16, 0);
    }
}
