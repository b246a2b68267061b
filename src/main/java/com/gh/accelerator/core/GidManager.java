package com.gh.accelerator.core;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the device's gid (GidFetchTask) and keeps it in a shared file and the "Gid" preferences.
 */
public class GidManager {
    public static GidManager instance;

    public Context context;
    public CallbackHandler callbackHandler;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    public String gid;
    public DeviceInfo deviceInfo;

    public static synchronized GidManager getInstance() {
        if (instance == null) {
            instance = new GidManager();
        }
        return instance;
    }

    /**
     * The file on external storage that every app of the device shares the gid through.
     */
    public static File getGidFile() {
        return new File(Environment.getExternalStorageDirectory(), ".gid");
    }

    public static String getGidFromFiles(GidManager manager) {
        return FileIOUtils.readFile2String(getGidFile());
    }

    public static void saveGid(GidManager manager, String gid) {
        GidStore.getPrefs(manager.context).edit().putString("gid", gid).apply();
    }

    /**
     * Asks the GID server for the package's gid, then keeps and dispatches it like a found one.
     */
    public void requestGid(DeviceInfo info, DialogCallback callback) {
        try {
            gid = new AsyncTask<>(info.packageName, JsonObject.class, "/gid", null).doInBackground()
                    .get("gid").getAsString();
            saveGid(this, gid);
            networkExecutor.execute(new FileWriteTask(this, gid));
            dispatchResult(callback, gid, true);
        } catch (Exception e) {
            dispatchResult(callback, e.toString(), false);
        }
    }

    /**
     * Hands the gid (or the error) to the callback on the main thread.
     */
    public void dispatchResult(DialogCallback callback, String value, boolean success) {
        callbackHandler.obtainMessage(success ? 1 : 0, new Object[]{callback, value}).sendToTarget();
    }

    public class CallbackHandler extends Handler {

        public CallbackHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            Object[] result = (Object[]) message.obj;
            if (message.what == 1) {
                ((DialogCallback) result[0]).onSuccess((String) result[1]);
            } else {
                ((DialogCallback) result[0]).onFailure((String) result[1]);
            }
        }
    }
}
