package com.gh.accelerator.core;

import org.json.JSONException;

/**
 * Builds the log of one lifecycle event and uploads it.
 */
public class EventRunnable implements Runnable {
    public final EventFactory factory;
    public final int eventId;
    public final String[] args;

    public EventRunnable(EventFactory factory, int eventId, String[] args) {
        this.factory = factory;
        this.eventId = eventId;
        this.args = args;
    }

    @Override
    public void run() {
        try {
            factory.uploadLog(EventFactory.buildEventLog(factory, eventId, args));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
