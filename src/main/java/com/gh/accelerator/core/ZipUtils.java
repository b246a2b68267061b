/*
 * Mixes static helpers with a per-package client. The text, device and network helpers pass
 * straight to blankj utilcode. forPackage and create keep one instance per package name in the
 * static clients map; register stores one ApiCallback per response type, and start submits one
 * AsyncTask per stored type to ThreadUtils' cached pool. containsView searches a view tree, and
 * zip writes a file or folder tree into an open ZipOutputStream.
 */
package com.gh.accelerator.core;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** The control-settings client of each package. */
    public static final HashMap<String, ZipUtils> clients = new HashMap<>();

    public String packageName;
    public String appName;
    /**
     * Keyed by response type; start reads this map, so callbacks must be registered before start
     * is called.
     */
    public final HashMap<Class<?>, ApiCallback<?>> callbacks = new HashMap<>();

    public static boolean isEmptyText(String text) {
        // Whitespace-only text counts as empty, so "  " is treated like "".
        return StringUtils.isTrimEmpty(text);
    }

    /** The device's MAC address, "" when none is found; the given addresses are skipped. */
    public static String getMacAddress(String... excepts) {
        return DeviceUtils.getMacAddress(excepts);
    }

    public static void setWifiEnabled(boolean enabled) {
        NetworkUtils.setWifiEnabled(enabled);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Both slots' IMEIs joined by a comma; an empty slot is left out. */
    public static String combineImei(String imei0, String imei1) {
        // TextUtils.isEmpty also covers null, so a null imei0 takes this branch. Traced: (null,
        // "B") gives "B"; (null, null) gives ""; ("A", "A") gives "A"; ("A", "") gives "A"; ("A",
        // "B") gives "A,B".
        if (TextUtils.isEmpty(imei0)) return imei1 == null ? "" : imei1;
        if (TextUtils.isEmpty(imei1) || imei0.equals(imei1)) return imei0;
        return imei0 + "," + imei1;
    }

    /** The package's control-settings client; the callbacks registered on it hear start()'s results. */
    public static ZipUtils forPackage(String packageName) {
        // clients is static and never emptied here, so a client and its callbacks last for the
        // life of the process.
        ZipUtils client = clients.get(packageName);
        if (client == null) {
            client = new ZipUtils();
            // packageName is set only here, at creation; appName stays null until create sets it.
            client.packageName = packageName;
            clients.put(packageName, client);
        }
        return client;
    }

    public static ZipUtils create(String packageName, String appName) {
        ZipUtils client = forPackage(packageName);
        // appName is overwritten on every call, so the last create for a package wins.
        client.appName = appName;
        return client;
    }

    /** A later callback for the same type replaces the earlier one. */
    public <T> ZipUtils register(Class<T> type, ApiCallback<T> callback) {
        // The map is keyed by Class, so each response type holds one callback.
        callbacks.put(type, callback);
        return this;
    }

    /** Requests each registered type once, without retrying. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void start() {
        for (Map.Entry<Class<?>, ApiCallback<?>> entry : callbacks.entrySet()) {
            // start does not clear the callbacks, so each further call sends every request again.
            // The tasks run on the cached pool's threads and their order is not fixed.
            ThreadUtils.executeByCached(new AsyncTask(packageName, entry.getKey(), entry.getValue()));
        }
    }

    /** Whether the activity's window holds a view of the type. */
    public static boolean containsView(Activity activity, Class<?> type) {
        return containsView(activity.getWindow().getDecorView(), type);
    }

    public static boolean containsView(View view, Class<?> type) {
        // Checks the root before its children, depth first. isInstance means a subclass of type
        // also matches.
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsView(group.getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the file, or a folder with all it holds, to the zip under path ("" for the top); the
     * entries carry the comment.
     */
    public static void zip(File file, String path, ZipOutputStream zipOutputStream, String comment)
        throws IOException {
        // For example, zip(folder "logs", "") makes the path "logs", and its file "a.txt" becomes
        // "logs/a.txt", since File.separator is '/' on Android.
        path = path + (isEmptyText(path) ? "" : File.separator) + file.getName();
        if (file.isDirectory()) {
            // listFiles gives null on an I/O error; both null and an empty folder write a single
            // directory entry.
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                // The trailing '/' is what marks a directory entry in a ZIP archive.
                ZipEntry entry = new ZipEntry(path + '/');
                entry.setComment(comment);
                zipOutputStream.putNextEntry(entry);
                zipOutputStream.closeEntry();
            } else {
                // listFiles gives no guaranteed order, so the order of entries may differ between
                // runs.
                for (File child : children) {
                    zip(child, path, zipOutputStream, comment);
                }
            }
            return;
        }
        // The input is closed in finally even when writing fails; zipOutputStream stays open for
        // the caller to finish.
        InputStream in = new FileInputStream(file);
        try {
            ZipEntry entry = new ZipEntry(path);
            entry.setComment(comment);
            zipOutputStream.putNextEntry(entry);
            // Copies in 8 KB chunks; read returns -1 only at the end of the file.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, count);
            }
            zipOutputStream.closeEntry();
        } finally {
            in.close();
        }
    }
}
