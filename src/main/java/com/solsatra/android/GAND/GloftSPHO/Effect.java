package com.solsatra.android.GAND.GloftSPHO;

/**
 * A one-shot animation played from a frame set (script command 102 and a unit's attached effect):
 * it steps through the animation's frames by their durations and stops after the last one.
 */
final class Effect {
    /** Effects set up and not yet freed (reset() forgets them all). */
    static int liveCount;

    private ActorState frameSet;
    private int anim = -1;
    private int step;
    private int time;
    private boolean running;
    /** Where the effect is drawn, in whole units. */
    int x;
    int y;

    Effect() {
    }

    /** Forgets every live effect, after the overlay effect was freed. */
    static void reset() {
        liveCount = 0;
    }

    /** Stops the effect and releases its frame set. */
    void free() {
        if (running && liveCount > 0) {
            liveCount--;
        }
        running = false;
        frameSet = null;
    }

    /** Starts animation anim of frameSet at (x, y); an animation the set lacks runs for no time. */
    void setup(ActorState frameSet, int anim, int x, int y) {
        if (running) {
            free();
        }
        this.frameSet = frameSet;
        this.anim = anim;
        this.x = x;
        this.y = y;
        step = 0;
        time = 0;
        running = frameSet != null && frameSet.getStepCount(anim) > 0;
        if (running) {
            liveCount++;
        }
    }

    /** Advances by one frame's time (GLLib.cy); past the last step the effect ends. */
    void update() {
        if (!running) {
            return;
        }
        time += GLLib.cy;
        while (running && time >= frameSet.getDuration(anim, step)) {
            time -= frameSet.getDuration(anim, step);
            step++;
            if (step >= frameSet.getStepCount(anim)) {
                free();
            }
        }
    }

    boolean isRunning() {
        return running;
    }
}
