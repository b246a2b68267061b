/*
 * Caches in a static field the private SharedPreferences file "Gid", opened from the application
 * context on first request.
 */
package com.gh.accelerator.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;

public final class GidStore {
    public static SharedPreferences prefs;
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static SharedPreferences getPrefs(final Context context) {
        if (GidStore.prefs == null) {
            GidStore.prefs = context.getApplicationContext().getSharedPreferences("Gid", Context.MODE_PRIVATE);
        }
        return GidStore.prefs;
    }
}
