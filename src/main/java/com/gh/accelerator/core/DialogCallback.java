package com.gh.accelerator.core;

/**
 * Declares no methods, so implementing it only marks a type.
 */
public interface DialogCallback {
}
