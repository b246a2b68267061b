package com.gh.accelerator.core;

import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request for what the server holds for the package at ServerAddress + path + "?package="
 * (the control settings at "/control" unless told otherwise), read with Gson into type and handed
 * to callback; any failure reaches callback as an ApiError.
 */
public class AsyncTask<T> extends ThreadUtils.SimpleTask<T> {
    public static final OkHttpClient client = new OkHttpClient();

    public final String packageName;
    public final Class<T> type;
    public final String path;
    public final ApiCallback<T> callback;

    public AsyncTask(String packageName, Class<T> type, ApiCallback<T> callback) {
        this(packageName, type, "/control", callback);
    }

    public AsyncTask(String packageName, Class<T> type, String path, ApiCallback<T> callback) {
        this.packageName = packageName;
        this.type = type;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public T doInBackground() throws Exception {
        Request request = new Request.Builder().url(ServerAddress.get() + path + "?package=" + packageName).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new ApiError("HTTP " + response.code(), body);
            }
            return new Gson().fromJson(body, type);
        }
    }

    @Override
    public void onSuccess(T result) {
        callback.onSuccess(result);
    }

    @Override
    public void onFail(Throwable t) {
        callback.onFailure(t instanceof ApiError ? (ApiError) t : new ApiError(t.toString(), null));
    }
}
