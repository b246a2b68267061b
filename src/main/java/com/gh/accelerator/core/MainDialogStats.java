/*
 * Holds usage counters for two pages of the main dialog, the acceleration page and the motion
 * player page with its nested guide view, and turns them into one log entry. Callers change the
 * public counters directly. buildRequest starts from EventFactory's common parameters, tags the
 * entry as dismiss_main_dialog and stores the nested JSON under main_dialog.
 */
package com.gh.accelerator.core;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDialogStats extends AsyncRequest {

    /**
     * Counters for the acceleration page. All start at zero and are changed only by direct writes
     * to the fields.
     */
    public class AccPageStats {
        public int pageViews = 0;
        public int avgSpeedBtnViews = 0;
        public int avgSpeedBtnHits = 0;
        public int switchModeBtnHits = 0;

        public JSONObject toJson() throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("page_views", pageViews);
            jo.put("avg_speed_btn_views", avgSpeedBtnViews);
            jo.put("avg_speed_btn_hits", avgSpeedBtnHits);
            jo.put("switch_mode_btn_hits", switchModeBtnHits);
            return jo;
        }
    }

    public class MotionPlayerStats {
        public int pageViews = 0;
        public int introduceFunctionBtnHits = 0;
        public int selectedRecordSettingBtnHits = 0;
        public int startBtnHits = 0;
        public int pauseBtnHits = 0;
        public int stopBtnHits = 0;
        public int showRecordListBtnHits = 0;
        public int createRecordBtnHits = 0;
        public int listItemRecordSettingBtnHits = 0;

        /**
         * Counters for the guide view, serialized as an object nested inside the motion player
         * page's JSON.
         */
        public class GuideViewStats{
            public int pageViews= 0;
            public int startCreateRecordBtnHits= 0;
            public int watchIntroduceVideoBtnHits= 0;

            public JSONObject toJson() throws JSONException {
                JSONObject jo = new JSONObject();
                jo.put("page_views", pageViews);
                jo.put("start_create_record_btn_hits", startCreateRecordBtnHits);
                jo.put("watch_introduce_video_btn_hits", watchIntroduceVideoBtnHits);
                return jo;
            }
        }
        public GuideViewStats guideView = new GuideViewStats();

        public JSONObject toJson() throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("page_views", pageViews);
            jo.put("introduce_function_btn_hits", introduceFunctionBtnHits);
            jo.put("selected_record_setting_btn_hits", selectedRecordSettingBtnHits);
            jo.put("start_btn_hits", startBtnHits);
            jo.put("pause_btn_hits", pauseBtnHits);
            jo.put("stop_btn_hits", stopBtnHits);
            jo.put("show_record_list_btn_hits", showRecordListBtnHits);
            jo.put("create_record_btn_hits", createRecordBtnHits);
            jo.put("list_item_record_setting_btn_hits", listItemRecordSettingBtnHits);
            // The guide view is added as a JSON object rather than a string, so it stays nested in
            // the output.
            jo.put("guide_view", guideView.toJson());
            return jo;
        }
    }


    /**
     * Both page objects are created once per request instance, so their counts accumulate for the
     * life of that instance.
     */
    public AccPageStats accPage = new AccPageStats();
    public MotionPlayerStats motionPlayerPage = new MotionPlayerStats();

    @Override
    public LogItem buildRequest() throws JSONException {
        LogItem log = EventFactory.getInstance().buildCommonParams();

        log.putContent("event", "dismiss_main_dialog");

        JSONObject jo = new JSONObject();
        jo.put("acc_page", accPage.toJson());
        jo.put("motion_player_page", motionPlayerPage.toJson());
        // The whole tree is stored as a JSON string, so a consumer must parse this value to reach
        // the page counters.
        log.putContent("main_dialog", jo.toString());

        return log;
    }
}
