package com.gh.accelerator.core;

public interface EmptyCallback {

    /**
     * Shared instance whose onResponse always returns null for any route and response.
     */
    EmptyCallback EMPTY = new EmptyCallback() {
        public Request onResponse(Route route, Response response) {
            return null;
        }
    };
}
