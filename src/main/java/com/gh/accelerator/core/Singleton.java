/*
 * Lazily creates one shared instance and exposes its storage object.
 */
package com.gh.accelerator.core;

public class Singleton {

    public static Singleton instance;

    public static Singleton getInstance() {
        if (instance == null) {
            synchronized (Singleton.class) {
                // Checking again inside the lock stops two racing threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new Singleton();
                }
            }
        }
        return instance;
    }


    public final Storage store = new StorageImpl();

}
