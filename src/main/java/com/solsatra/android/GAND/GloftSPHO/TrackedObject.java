package com.solsatra.android.GAND.GloftSPHO;

final class TrackedObject {
    int value;
}
