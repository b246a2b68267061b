/*
 * Names one of two session modes: Session or None.
 */
package com.gh.accelerator.core;

public enum SessionMode {
    Session, None
}
