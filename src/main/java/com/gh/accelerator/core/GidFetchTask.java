/*
 * Runnable that resolves a gid for a GidManager by trying gid files, then the manager's in-memory
 * gid, then shared preferences, and finally a network request. Each local hit queues a
 * FileWriteTask on the network executor and dispatches the gid to the callback with true.
 */
package com.gh.accelerator.core;

import android.text.TextUtils;

public class GidFetchTask implements Runnable {

    public final GidManager loader;
    public final DialogCallback callback;

    public GidFetchTask(GidManager loader, DialogCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A gid found in files takes priority and overwrites loader.gid before it is saved and
        // rewritten.
        String fileGid = GidManager.getGidFromFiles(loader);
        if (!TextUtils.isEmpty(fileGid)) {
            loader.gid = fileGid;
            GidManager.saveGid(loader, loader.gid);
            loader.networkExecutor.execute(new FileWriteTask(loader, loader.gid));
            loader.dispatchResult(callback, loader.gid, true);
            return;
        } else if (!TextUtils.isEmpty(loader.gid)) {
            GidManager.saveGid(loader, loader.gid);
            loader.networkExecutor.execute(new FileWriteTask(loader, loader.gid));
            loader.dispatchResult(callback, loader.gid, true);
            return;
        }

        // Unlike the two earlier cases, a gid found only in preferences is not passed to saveGid.
        String gid = GidStore.getPrefs(loader.context).getString("gid", "");
        if (!TextUtils.isEmpty(gid)) {
            loader.gid = gid;
            loader.networkExecutor.execute(new FileWriteTask(loader, loader.gid));
            loader.dispatchResult(callback, loader.gid, true);
            return;
        }

        // DeviceInfo is built, and requestGid called, only when every local source is empty.
        loader.deviceInfo = new DeviceInfo(loader.context);
        loader.requestGid(loader.deviceInfo, callback);
    }
}
