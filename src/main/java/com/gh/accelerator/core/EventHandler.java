package com.gh.accelerator.core;

public abstract class EventHandler {

    /**
     * One shared handler; stays null until something assigns it.
     */
    public static EventHandler instance;

    public abstract void dispatch(JsonReader reader);
}
