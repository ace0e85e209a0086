package com.solsatra.android.GAND.GloftSPHO;

/** A scripted value with an id (rows "object ID VALUE" of scripts.txt), kept in Actor.objects. */
final class TrackedObject {
    final int id;
    int value;

    TrackedObject(int id, int value) {
        this.id = id;
        this.value = value;
    }
}
