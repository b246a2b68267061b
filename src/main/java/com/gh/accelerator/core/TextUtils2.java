/*
 * Static helpers for click debouncing, orientation lookup and hit-testing of views; they keep no
 * state beyond what they are passed.
 */
package com.gh.accelerator.core;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers the screens share.
 */
public class TextUtils2 {

    /** Clicks on one view closer than this are dropped. */
    public static final long CLICK_INTERVAL = 500L;

    /** Sets a click listener that drops a view's repeated clicks inside CLICK_INTERVAL. */
    public static void bindClick(View view, View.OnClickListener listener) {
        // This replaces any click listener already set on the view.
        view.setOnClickListener(new DelegatingClickListener(false, CLICK_INTERVAL, listener));
    }

    /** The activity's orientation (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE). */
    public static int getDisplayMode(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /** The first of views whose bounds, in parent's coordinates, hold (x, y); else null. */
    public static View findViewAt(int x, int y, ViewGroup parent, View[] views) {
        Rect rect = new Rect();
        for (View view : views) {
            // The drawing rect is in the view's own coordinates. The offset call moves it into
            // parent's coordinates and throws if the view is not a descendant of parent.
            view.getDrawingRect(rect);
            parent.offsetDescendantRectToMyCoords(view, rect);
            // The order of views decides which one wins where their bounds overlap.
            if (rect.contains(x, y)) {
                return view;
            }
        }
        return null;
    }
}
