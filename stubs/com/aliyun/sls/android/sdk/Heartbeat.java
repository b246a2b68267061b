/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

import com.gh.accelerator.core.DownloadTask;
import com.gh.accelerator.core.LogClient;

/**
 * Sends the uploads kept in the SQLite cache again, and drops each one the server takes. LogService
 * runs it every 30 seconds once started.
 */
public class Heartbeat implements Runnable {
    public final LogClient client;

    public Heartbeat(LogClient client) {
        this.client = client;
    }

    public void start() {
        LogService.getInstance().heartbeats.add(this);
    }

    @Override
    public void run() {
        LogManager manager = LogManager.getInstance();
        for (DownloadTask task : manager.daoSession.logEntityDao.loadAll()) {
            try {
                client.client.post(task.url, task.filePath, task.md5);
            } catch (SdkException e) {
                return;
            }
            manager.daoSession.logEntityDao.delete(task);
        }
    }
}
