/*
 * Looks up the server override in the JVM's system properties.
 */
package com.gh.accelerator.core;

/**
 * The one setting that points the log, GID and control requests at a server: the system property
 * "accplugin.server" (for example "http://127.0.0.1:38080"). Null when unset, and then each client
 * uses the code's own endpoint.
 */
public class ServerAddress {

    /**
     * The property is read anew on each call, so setting or clearing it, as the tests do, takes
     * effect for the next request.
     */
    public static String get() {
        return System.getProperty("accplugin.server");
    }
}
