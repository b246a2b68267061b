package com.gh.accelerator.core;

import com.aliyun.sls.android.sdk.SdkException;

/**
 * Receives the result of one request sent by the log client.
 */
public interface Callback<T extends BaseRequest, R extends BaseResponse> {

    void onSuccess(T request, R response);

    void onFailure(T request, SdkException exception);
}
