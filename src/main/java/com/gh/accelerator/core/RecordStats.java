/*
 * Packs the dialog's counters into one log entry when buildRequest is called: the common fields
 * from EventFactory, then the event name, then the counters as JSON text.
 */
package com.gh.accelerator.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counters for one showing of the help dialog (IntroDialog), sent under the event name
 * dismiss_introduction_dialog.
 */
public class RecordStats extends AsyncRequest {

    public int mode; //0=介绍 1=教学
    public int showCount = 0;
    public int closeCount = 0;
    public int longViewCount = 0;
    public long duration = 0;

    @Override
    public LogItem buildRequest() throws JSONException {
        LogItem log = EventFactory.getInstance().buildCommonParams();
        log.putContent("event", "dismiss_introduction_dialog");
        JSONObject json = new JSONObject();
        json.put("mode", mode);
        json.put("page_views", showCount);
        json.put("close_btn_hits", closeCount);
        json.put("long_views", longViewCount);
        json.put("duration", duration);
        // The counters are stored as a string rather than a nested object, so a reader must parse
        // this value a second time, as ExampleHost.sentStats does.
        log.putContent("introduction_dialog", json.toString());
        return log;
    }
}
