/*
 * Declares no members, so implementing it only marks a type.
 */
package com.gh.accelerator.core;

public interface Payload {
}
