/*
 * Builds the log record sent when a prompt dialog is dismissed. buildRequest starts from
 * EventFactory's common parameters and names the event "dismiss_prompt_dialog". It then packs the
 * dialog's counts, texts and tag into one JSON object, stored as a string under "prompt_dialog".
 */
package com.gh.accelerator.core;

import org.json.JSONException;
import org.json.JSONObject;

//弹窗消失事件
public class PromptDialogEvent extends AsyncRequest {
    public int pageViews = 0; //浏览次数
    public String title = ""; //对话框标题
    public String content = ""; //对话框内容
    public int tag; //携带数据
    public String negativeButtonText = ""; //取消按钮文字
    public int negativeButtonHits = 0; //取消按钮点击次数
    public String positiveButtonText = ""; //确认按钮文字
    public int positiveButtonHits = 0; //确认按钮点击次数

    @Override
    public LogItem buildRequest() throws JSONException {
        EventFactory factory = EventFactory.getInstance();
        LogItem log = factory.buildCommonParams();
        log.putContent("event", "dismiss_prompt_dialog");
        JSONObject json = new JSONObject();
        json.put("page_views", pageViews);
        json.put("title", title);
        json.put("content", content);
        json.put("tag", tag);
        json.put("negative_btn_text", negativeButtonText);
        json.put("negative_btn_hits", negativeButtonHits);
        json.put("positive_btn_text", positiveButtonText);
        json.put("positive_btn_hits", positiveButtonHits);
        // The nested object goes in as a string because putContent takes only String values.
        log.putContent("prompt_dialog", json.toString());
        return log;
    }
}
