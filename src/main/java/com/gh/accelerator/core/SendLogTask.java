/*
 * Uploads a single log item on whichever thread runs it. The item is wrapped in a new LogGroup
 * whose source is the producer's ip, or " no ip " when that is empty. The group's JSON is printed,
 * then uploaded through the producer. A JSON failure stops the task before the upload. SDK and
 * JSON errors are printed, not rethrown.
 */
package com.gh.accelerator.core;

import android.text.TextUtils;

import com.aliyun.sls.android.sdk.SdkException;
import com.blankj.utilcode.util.LogUtils;

import org.json.JSONException;

public class SendLogTask implements Runnable{
    public final LogItem logItem;
    public final EventFactory logProducer;
    public SendLogTask(EventFactory logProducer ,LogItem item){
        this.logProducer = logProducer;
        this.logItem = item;
    }
    @Override
    public void run() {

        String source = " no ip ";
        if (!TextUtils.isEmpty(logProducer.ip)){
            source = logProducer.ip;
        }
        final LogGroup loggroup = new LogGroup("sls android", source);
        loggroup.logs.add(logItem);
        try {
            String body =loggroup.toJsonString();
            LogUtils.json(body);
            logProducer.uploadLog(loggroup);
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
