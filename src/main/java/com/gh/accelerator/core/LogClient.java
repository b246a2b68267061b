/*
 * Builds a log service client from an endpoint string, credential data and an optional client
 * config. The endpoint's scheme and trailing slashes are normalized before a ServiceClient is
 * created. When logging is enabled, a LogManager and a Heartbeat are started, and a shared
 * callback records each failed request. That callback then forwards success or failure to the
 * listener registered for the request in the listeners map.
 */
package com.gh.accelerator.core;

import android.content.Context;

import com.aliyun.sls.android.sdk.BaseData;
import com.aliyun.sls.android.sdk.ClientConfig;
import com.aliyun.sls.android.sdk.Heartbeat;
import com.aliyun.sls.android.sdk.JsonRequest;
import com.aliyun.sls.android.sdk.LogManager;
import com.aliyun.sls.android.sdk.SdkException;
import com.aliyun.sls.android.sdk.ServiceClient;

import org.json.JSONException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.WeakHashMap;

public class LogClient {

    public String host;
    public String scheme = "http://";
    public URI endpoint;
    public ServiceClient client;

    public Heartbeat heartbeat;
    /**
     * Keys are held weakly, so an entry disappears once its request is no longer strongly
     * reachable elsewhere.
     */
    public WeakHashMap<JsonRequest, Callback<JsonRequest, CastValue>> listeners;
    public Callback<JsonRequest, CastValue> listener;
    /**
     * Set only when a ClientConfig is passed in; otherwise it stays null.
     */
    public ClientConfig.NetworkPolicy config;

    public Context context;

    public Boolean loggingEnabled = false;


    public LogClient(Context context, String endpoint, BaseData baseData, ClientConfig config) {
        listeners = new WeakHashMap<JsonRequest, Callback<JsonRequest, CastValue>>();

        try {
            // A blank endpoint throws here, and a null endpoint throws a NullPointerException from
            // trim.
            if (endpoint.trim().isEmpty()) {
                throw new NullPointerException("endpoint is null");
            }
            host = endpoint;
            if (host.startsWith("http://")) {
                host = host.substring("http://".length());
            } else if (host.startsWith("https://")) {
                host = host.substring("https://".length());
                scheme = "https://";
            }

            while (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            this.endpoint = new URI(scheme + host);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Endpoint must be a string like " +
                    "'http://cn-****.log.aliyuncs.com'," +
                    "or your cname like 'http://image.cnamedomain.com'!");
        }

        // These checks run after the endpoint is parsed, so a bad endpoint is reported before a
        // missing credential or context.
        if (baseData == null) {
            throw new IllegalArgumentException("CredentialProvider can't be null.");
        }

        if (context == null) {
            throw new IllegalArgumentException("context can't be null.");
        }

        if (config != null) {
            this.loggingEnabled = config.loggingEnabled;
            this.config = config.networkPolicy;
        }

        // When config is null, a default ClientConfig is used and logging stays off.
        client = new ServiceClient(this.endpoint, baseData, config != null ? config : new ClientConfig());
        this.context = context;

        // The heartbeat is created and started only when logging is enabled.
        if (loggingEnabled) {
            LogManager.getInstance().init(context);
            heartbeat = new Heartbeat(this);
            heartbeat.start();
        }

        listener = new Callback<JsonRequest, CastValue>() {

            @Override
            public void onFailure(JsonRequest request, SdkException e) {
                // With logging on, each failed request is recorded as a task with its project, logstore,
                // host and group JSON.
                if (loggingEnabled) {
                    // The task stores the request URL in url, the body in filePath, the host in
                    // title and the group JSON in md5. If the group cannot be serialized, md5
                    // stays unset.
                    DownloadTask task = new DownloadTask();
                    task.url = request.url;
                    task.filePath = request.body;
                    task.title = host;
                    try {
                        task.md5 = request.group.toJsonString();
                    } catch (JSONException ex) {
                    }
                    task.updateTime = Long.valueOf((new Date()).getTime());
                    LogManager.getInstance().record(task);
                }

                // Exceptions thrown by a registered listener are caught and dropped, so they never
                // reach the caller of this callback.
                Callback<JsonRequest, CastValue> bizListener = listeners.get(request);
                if (bizListener != null) {
                    try {
                        bizListener.onFailure(request, e);
                    } catch (Exception e2) {
                    }
                }
            }

            @Override
            public void onSuccess(JsonRequest request, CastValue response) {
                Callback<JsonRequest, CastValue> bizListener = listeners.get(request);
                if (bizListener != null) {
                    try {
                        bizListener.onSuccess(request, response);
                    } catch (Exception e) {
                    }
                }
            }
        };
    }


    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
