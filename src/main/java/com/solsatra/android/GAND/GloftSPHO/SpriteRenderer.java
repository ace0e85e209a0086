package com.solsatra.android.GAND.GloftSPHO;

/**
 * Plays one animation of a frame set (ActorState) at a time: tick(time) moves through the steps as
 * their durations run out; a looped animation starts over after its last step, one played a number
 * of times stops on its last step and then counts as finished.
 */
final class SpriteRenderer {
    /** Time units already spent in the current step (ScriptPlayer presets 62, one frame). */
    int frameIndex;
    private final ActorState frames;
    private int anim = -1;
    private int step;
    // plays left, counting the one running; -1 loops for ever
    private int plays;
    private boolean finished = true;

    /** x and y, a place to draw at, are not kept: the renderer draws at the actor's position. */
    SpriteRenderer(ActorState frames, int x, int y) {
        this.frames = frames;
    }

    /** Starts animation anim from its first step; loop -1 repeats it for ever, n > 0 plays it n times. */
    void play(int anim, int loop) {
        this.anim = anim;
        step = 0;
        frameIndex = 0;
        plays = loop;
        finished = getStepCount() == 0;
    }

    /** An animation that played out, or one the frame set does not hold, is finished; a looped one never. */
    boolean isFinished() {
        return finished;
    }

    /** Jumps to a step of the current animation (clamped to its steps). */
    void setFrame(int step) {
        this.step = Math.max(0, Math.min(step, getStepCount() - 1));
        frameIndex = 0;
    }

    /** Not kept, as in the constructor. */
    void setPosition(int x, int y) {
    }

    /** Lets time units pass: each step lasts its duration, so one call may cross several steps. */
    void tick(int time) {
        if (finished || getTotalTime() <= 0) {
            return;
        }
        frameIndex += time;
        int duration;
        while (!finished && frameIndex >= (duration = frames.getDuration(anim, step))) {
            if (step + 1 < getStepCount()) {
                frameIndex -= duration;
                step++;
            } else if (plays < 0 || --plays > 0) {
                frameIndex -= duration;
                step = 0;
            } else {
                finished = true;
            }
        }
    }

    int getAnim() {
        return anim;
    }

    int getStep() {
        return step;
    }

    int getStepCount() {
        return frames == null ? 0 : frames.getStepCount(anim);
    }

    /** Sum of the current animation's step durations, in time units. */
    int getTotalTime() {
        int total = 0;
        for (int i = 0; i < getStepCount(); i++) {
            total += frames.getDuration(anim, i);
        }
        return total;
    }

    /** Width of the frame shown now, in whole units (0 with no animation). */
    int getWidth() {
        return getStepCount() == 0 ? 0 : frames.getWidth(frames.getFrameIndex(anim, step));
    }

    int getHeight() {
        return getStepCount() == 0 ? 0 : frames.getHeight(frames.getFrameIndex(anim, step));
    }
}
