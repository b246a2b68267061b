/*
 * Collects counters for the capture motion dialog and packs them into one log item with the event
 * "dismiss_capture_motion_dialog". Callers bump the public fields. buildRequest then nests them
 * under "capture_motion_dialog", with the record-time-limit view's own views and hits as an inner
 * object.
 */
package com.gh.accelerator.core;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureMotionStats extends AsyncRequest {

    public int page_views = 0;

    public int startBtnHits = 0;

    public int pauseBtnHits = 0;

    public int stopBtnHits = 0;

    public int exitBtnHits = 0;

    public int teachingVideoBtnHits = 0;

    public PageStats recordTimeLimit = new PageStats();

    public CaptureMotionStats() {

    }

    @Override
    public LogItem buildRequest() throws JSONException {
        LogItem builder = EventFactory.getInstance().buildCommonParams();

        builder.putContent("event", "dismiss_capture_motion_dialog");

        JSONObject body = new JSONObject();
        body.put("page_views", page_views);
        body.put("start_btn_hits", startBtnHits);
        body.put("pause_btn_hits", pauseBtnHits);
        body.put("stop_btn_hits", stopBtnHits);
        body.put("exit_btn_hits", exitBtnHits);
        body.put("teaching_video_btn_hits", teachingVideoBtnHits);
        body.put("record_time_limitation_view", recordTimeLimit.toJson());

        // The body goes in as serialized text, not as a nested object, so the log item holds a
        // single string value.
        builder.putContent("capture_motion_dialog", body.toString());

        return builder;
    }

    public class PageStats {

        public int pageViews = 0;

        public int pageHits = 0;

        public PageStats() {

        }

        public JSONObject toJson() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("page_views", pageViews);
            obj.put("page_hits", pageHits);
            return obj;
        }
    }
}
