/*
 * Android Handler that runs on the given looper's thread and passes every message to the base
 * Handler.
 */
package com.gh.accelerator.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UiHandler extends Handler {

    public UiHandler(EventFactory factory, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
    }
}
