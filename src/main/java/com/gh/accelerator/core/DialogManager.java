package com.gh.accelerator.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that shows the menu dialogs over the top activity and caches one dialog per type for
 * each activity.
 */
public class DialogManager {
    public static DialogManager instance;
    public List<Observer> observers;
    public Handler handler;
    public Runnable retryTask;
    public int dialogType = 0;
    public HashMap<Activity, HashMap<Integer, BaseMenuDialog>> dialogsByActivity;
    public String launchActivityName;
    public ControlSettings pluginControl;

    /**
     * Throws instead of creating lazily, so init() must run before the first call.
     */
    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DialogManager.class.getSimpleName() + " is not initialized.");
        }
        return instance;
    }

    /**
     * Unlike getInstance() this is not synchronized, and a second call throws.
     */
    public static void init() {
        if (instance != null) {
            throw new IllegalStateException(DialogManager.class.getSimpleName() + "already initialized.");
        }
        instance = new DialogManager();
    }

    /**
     * EventFactory must already be set up because deviceInfo is read first. pluginControl starts
     * with defaults so showDialog can read it before any load completes.
     */
    public DialogManager() {

        DeviceInfo deviceInfo = EventFactory.getInstance().deviceInfo;
        pluginControl = new ControlSettings();

        // The callback is registered before start() so it is in place when the load finishes. On
        // failure the dialog is still scheduled with default settings and fetching keeps going
        // through fetchPluginControl.
        ZipUtils.forPackage(deviceInfo.packageName).register(ControlSettings.class, new ApiCallback<ControlSettings>() {
            @Override
            public void onSuccess(ControlSettings object) {
                Log.d("PluginControl => " + object.toString());
                pluginControl = object;
                // When crash-when-start is set, the process exits and no dialog is scheduled.
                if (pluginControl.isCrashWhenStart()) {
                    while (true) {
                        System.exit(0);
                    }
                } else {
                    scheduleShow();
                }
            }

            @Override
            public void onFailure(ApiError t) {
                Log.e(t.toString());
                scheduleShow();
                fetchPluginControl();
            }
        });
        ZipUtils.create(deviceInfo.packageName, deviceInfo.appName).start();

        // find out the Launch Activity name.
        String packageName = Utils.getApp().getPackageName();
        // Takes the first launcher activity that belongs to this app. If none matches, the name
        // stays an empty string.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resolveInfos = Utils.getApp().getPackageManager().queryIntentActivities(resolveIntent, 0);
        String activityName = "";
        for (ResolveInfo resolve : resolveInfos) {
            String pkg = resolve.activityInfo.packageName;

            if (pkg.equals(packageName)) {
                activityName = resolve.activityInfo.name;
                break;
            }
        }

        launchActivityName = activityName;
        Log.d("app Launch Activity name: " + launchActivityName);
        // Assigned before the lifecycle callbacks are registered, so callbacks that reach this map
        // never see null.
        dialogsByActivity = new HashMap<>();
        // registerActivityLifecycleCallbacks exists only from API 14 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Utils.getApp().registerActivityLifecycleCallbacks(new ActivityTracker2(this));
        }
    }

    /**
     * Entries are keyed by owner activity and then dialogType. Nothing happens if the activity has
     * no entries.
     */
    public void removeDialog(BaseMenuDialog dialog) {
        Activity ownerActivity = dialog.getOwnerActivity();
        HashMap<Integer, BaseMenuDialog> baseMenuDialogs = dialogsByActivity.get(ownerActivity);
        if (baseMenuDialogs != null)
            baseMenuDialogs.remove(dialog.dialogType);
    }

    /**
     * A dialog of the same type for the same activity replaces the cached one.
     */
    public void addDialog(BaseMenuDialog dialog) {
        Activity ownerActivity = dialog.getOwnerActivity();
        HashMap<Integer, BaseMenuDialog> baseMenuDialogs = dialogsByActivity.get(ownerActivity);
        if (baseMenuDialogs == null) {
            baseMenuDialogs = new HashMap<>();
            dialogsByActivity.put(ownerActivity, baseMenuDialogs);
        }
        baseMenuDialogs.put(dialog.dialogType, dialog);
    }

    /**
     * Each failure schedules another attempt 2000 ms later, with no limit, until one succeeds.
     */
    public final void fetchPluginControl() {
        DeviceInfo deviceInfo = EventFactory.getInstance().deviceInfo;
        ApiCallback<ControlSettings> callback = new ApiCallback<ControlSettings>() {
            @Override
            public void onSuccess(ControlSettings object) {
                Log.e("retryGetPluginControl onResponse => " + object.toString());
                pluginControl = object;
                if (pluginControl.isCrashWhenStart()) {
                    while (true) {
                        System.exit(0);
                    }
                } else {
                    scheduleShow();
                }
            }

            @Override
            public void onFailure(ApiError t) {
                Log.e(String.format(Locale.getDefault(), "retryGetPluginControl ErrorDetail: %s, ErrorBody: %s", t.detail,
                        t.body));
                fetchPluginControl();
            }
        };
        String packageName = deviceInfo.packageName;
        AsyncTask task = new AsyncTask(packageName, ControlSettings.class, callback);
        // request the plugin control again after a delay
        ThreadUtils.executeByCachedWithDelay(task, 2000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Shows only over an activity that hosts a SurfaceView, or a WebView under a fullscreen theme;
     * otherwise it tries again in 2 s. With no top activity nothing is shown and no retry is
     * queued.
     */
    public void showDialog(int dialogType) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            if (ZipUtils.containsView(activity, SurfaceView.class) || isTransparentTheme(activity) && ZipUtils.containsView(activity, WebView.class)) {
                BaseMenuDialog dialog;
                HashMap<Integer, BaseMenuDialog> baseMenuDialogs = dialogsByActivity.get(activity);
                dialog = baseMenuDialogs == null ? null : baseMenuDialogs.get(dialogType);
                if (dialog == null) {
                    // Types 0 and 1 share the floating icon and 3 gets the accelerator dialog. Any
                    // other type leaves dialog null, so nothing shows and no retry is queued.
                    switch (dialogType) {
                        case 0:
                        case 1:
                            dialog = new FloatingIconDialog(activity);
                            break;
                        case 3:
                            dialog = new AcceleratorDialog(activity);
                            break;
                    }
                    Log.d("use new dialog => " + dialog);
                } else {
                    Log.d("use chache dialog " + dialog);
                }
                if (dialog != null) {
                    // The hide-icon setting dismisses cached dialogs as well as new ones.
                    if (pluginControl.isHideIcon()) {
                        dialog.dismiss();
                    } else {
                        dialog.show();
                        // Event 7 is recorded once, and only if the dialog is actually showing.
                        if (dialog.isShowing() && EventFactory.getInstance().isNotRecorded(7)) {
                            EventFactory.getInstance().recordEvent(7, 0);
                        }
                    }
                    // Drops any pending retry once a known dialog type has been handled.
                    cancelScheduled();
                }
            } else
                scheduleShow();
        }
    }

    /**
     * Dismisses every cached dialog of the activity and removes the activity's entry, so its next
     * dialog is created anew.
     */
    public static void dismissDialogsOf(DialogManager manager, Activity activity) {
        HashMap<Integer, BaseMenuDialog> dialogs = manager.dialogsByActivity.get(activity);
        if (dialogs != null) {
            Collection<BaseMenuDialog> values = dialogs.values();
            for (BaseMenuDialog dialog : values) {
                dialog.dismiss();
            }
            dialogs.clear();
        }
        manager.dialogsByActivity.remove(activity);
    }

    /**
     * One Runnable is reused so cancelScheduled can remove it, but each call posts it again, so
     * repeated calls queue repeated runs. dialogType is read when the task runs, not when it is
     * posted.
     */
    public final void scheduleShow() {
        if (retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    showDialog(dialogType);
                }
            };
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(retryTask, 2000L);
    }

    public final void cancelScheduled() {
        if (handler != null) {
            handler.removeCallbacks(retryTask);
        }
    }

    /**
     * Returns false if the package lookup fails or the activity is not listed in the manifest.
     */
    private boolean isTransparentTheme(Activity activity) {
        // Reads the windowFullscreen attribute of the theme declared for this activity in the manifest.
        boolean result = false;
        try {
            ActivityInfo[] activityInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo aInfo : activityInfo) {
                if (activity.getComponentName().getClassName().equals(aInfo.name)) {
                    TypedArray typedArray = activity.getTheme().obtainStyledAttributes(aInfo.getThemeResource(), new int[]{android.R.attr.windowFullscreen});
                    if (typedArray != null && typedArray.length() > 0) {
                        result = typedArray.getBoolean(0, false);
                        typedArray.recycle();
                        return result;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hears of the first resumed activity (see ActivityTracker2).
     */
    public interface Observer {
        void onActivity(Activity activity);
    }
}
