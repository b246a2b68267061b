/*
 * Builds the log event sent when the save-motion-record dialog is dismissed. The common parameters
 * are taken first, then the event name is added. All counters and the record name go into one JSON
 * object, stored as a string under a single content key.
 */
package com.gh.accelerator.core;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveRecordDialogDismissEvent extends AsyncRequest {

    public int pageViews = 0;

    public int endlessLoopOnHits = 0;

    public int endlessLoopOffHits = 0;

    public int loopCount = 0;

    public int loopInterval = 0;

    public long luaScriptFileSize = 0;
    public long totalCastTime = 0;
    public int totalMotion = 0;

    public int allRecordCount = 0;
    public String recordName = "";

    @Override
    public LogItem buildRequest() throws JSONException {
        // The common parameters come first, so the event name and dialog data are added to every
        // shared field.
        LogItem builder = EventFactory.getInstance().buildCommonParams();
        builder.putContent("event", "dismiss_save_motion_record_dialog");
        JSONObject json = new JSONObject();
        json.put("page_views", pageViews);
        json.put("endless_loop_on_btn_hits", endlessLoopOnHits);
        json.put("endless_loop_off_btn_hits", endlessLoopOffHits);
        json.put("loop_count", loopCount);
        json.put("loop_interval", loopInterval);

        json.put("lua_script_file_size", luaScriptFileSize);
        json.put("total_cast_time", totalCastTime);
        json.put("total_motion", totalMotion);
        json.put("all_record_count", allRecordCount);
        json.put("record_name", recordName);

        // Nested as text: with all defaults, the value holds zeros and record_name "".
        builder.putContent("save_motion_record_dialog", json.toString());
        return builder;
    }
}
