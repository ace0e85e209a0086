package com.solsatra.android.GAND.GloftSPHO;

/**
 * A one-shot animation played from a frame set (script command 102 and a unit's attached effect):
 * it steps through the animation's frames by their durations and stops after the last one.
 */
final class Effect {
    private ActorState frameSet;
    private int anim = -1;
    private int step;
    private int time;
    private boolean running;

    Effect() {
    }

    /** Called after the overlay effect was freed; effects keep no shared state to forget. */
    static void reset() {
    }

    /** Stops the effect and releases its frame set. */
    void free() {
        running = false;
        frameSet = null;
    }

    /** Starts animation anim of frameSet (x, y are not kept); an animation the set lacks runs for no time. */
    void setup(ActorState frameSet, int anim, int x, int y) {
        if (running) {
            free();
        }
        this.frameSet = frameSet;
        this.anim = anim;
        step = 0;
        time = 0;
        running = frameSet != null && frameSet.getStepCount(anim) > 0;
    }

    /** Advances by one frame's time (GLLib.frameTime); past the last step the effect ends. */
    void update() {
        if (!running) {
            return;
        }
        time += GLLib.frameTime;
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
