package com.solsatra.android.wrapper;

import android.app.Activity;

/**
 * Hands the running Activity to code that has no Context of its own.
 */
public final class ActivityProvider {
    private static Activity activity;

    private ActivityProvider() {}

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static Activity getActivity() {
        return activity;
    }
}
