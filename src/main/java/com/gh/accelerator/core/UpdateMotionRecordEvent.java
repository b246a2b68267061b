/*
 * Reports how a dialog about motion records was used. buildRequest starts from the shared common
 * parameters and names the event. It then stores the five counters, which callers set before
 * building, as one JSON string under a single content key.
 */
package com.gh.accelerator.core;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMotionRecordEvent extends AsyncRequest {
    public int pageViews = 0;
    public int endlessLoopOnHits = 0;
    public int endlessLoopOffHits = 0;
    public int loopCount = 0;
    public int loopInterval = 0;


    @Override
    public LogItem buildRequest() throws JSONException {
        LogItem builder  = EventFactory.getInstance().buildCommonParams();
        builder.putContent("event", "dismiss_update_motion_record_dialog");
        JSONObject jo =new JSONObject();
        jo.put("page_views",pageViews);
        jo.put("endless_loop_on_btn_hits",endlessLoopOnHits);
        jo.put("endless_loop_off_btn_hits",endlessLoopOffHits);
        jo.put("loop_count",loopCount);
        jo.put("loop_interval",loopInterval);
        builder.putContent("update_motion_record_dialog",jo.toString());
        return builder;
    }

}
