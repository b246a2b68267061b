/*
 * Callback that may answer a route and response with a new Request. EMPTY always answers null.
 */
package com.gh.accelerator.core;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public interface EmptyCallback {

    Request onResponse(Route route, Response response);

    EmptyCallback EMPTY = new EmptyCallback() {
        public Request onResponse(Route route, Response response) {
            return null;
        }
    };
}
