package com.solsatra.android.wrapper;

import android.app.Activity;

public final class ActivityProvider {
    public static Activity getActivity() { return null; }
}
