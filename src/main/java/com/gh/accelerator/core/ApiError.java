package com.gh.accelerator.core;

/**
 * A failed request: what went wrong, and the body the server answered with (null without one).
 */
public class ApiError extends Exception {
    public final String detail;
    public final String body;

    public ApiError(String detail, String body) {
        super(detail);
        this.detail = detail;
        this.body = body;
    }

    @Override
    public String toString() {
        return "ApiError{detail=" + detail + ", body=" + body + "}";
    }
}
