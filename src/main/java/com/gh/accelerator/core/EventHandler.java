/*
 * Base for handlers that read events from a Gson JsonReader. instance holds one shared handler.
 */
package com.gh.accelerator.core;

import com.google.gson.stream.JsonReader;

public abstract class EventHandler {

    public static EventHandler instance;

    public abstract void dispatch(JsonReader reader);
}
