/*
 * Subclasses supply a LogItem through buildRequest; execute posts a SendLogTask for it on the
 * EventFactory handler with zero delay, and a JSONException is only printed.
 */
package com.gh.accelerator.core;

import org.json.JSONException;

public abstract class AsyncRequest {

  public abstract LogItem buildRequest() throws JSONException;

  public void execute() {
    try {
      EventFactory reporter = EventFactory.getInstance();
      LogItem item = buildRequest();
      reporter.handler.postDelayed(new SendLogTask(reporter, item), 0);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
