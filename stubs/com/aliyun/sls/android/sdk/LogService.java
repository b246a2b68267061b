/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the clients' heartbeats every 30 seconds once started.
 */
public class LogService {
    public static final LogService INSTANCE = new LogService();

    public final List<Heartbeat> heartbeats = new CopyOnWriteArrayList<>();
    public ScheduledExecutorService scheduler;

    public static LogService getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (Heartbeat heartbeat : heartbeats) {
                    try {
                        heartbeat.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 30, 30, TimeUnit.SECONDS);
    }
}
