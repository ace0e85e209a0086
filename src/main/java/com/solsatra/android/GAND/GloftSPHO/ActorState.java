package com.solsatra.android.GAND.GloftSPHO;

import java.util.ArrayList;

/**
 * A frame set: the frames' sizes and the animations that step through them, each step a frame
 * shown for a number of time units. Loaded from the "set", "frame" and "anim" rows of sprites.txt.
 */
final class ActorState {
    private final ArrayList<int[]> frames = new ArrayList<>();
    // per animation id: frame, duration, frame, duration ...
    private int[][] anims = new int[0][];

    void addFrame(int width, int height) {
        frames.add(new int[] { width, height });
    }

    void addAnims(int first, int last, int[] steps) {
        if (last >= anims.length) {
            int[][] grown = new int[last + 1][];
            System.arraycopy(anims, 0, grown, 0, anims.length);
            anims = grown;
        }
        for (int id = first; id <= last; id++) {
            anims[id] = steps;
        }
    }

    /** Number of steps of an animation; 0 for one that this set does not hold. */
    int getStepCount(int anim) {
        return anim >= 0 && anim < anims.length && anims[anim] != null ? anims[anim].length / 2 : 0;
    }

    /** Time units that a step of an animation lasts. */
    int getDuration(int anim, int step) {
        return anims[anim][step * 2 + 1];
    }

    int getFrameIndex(int anim, int step) {
        return getStepCount(anim) == 0 ? 0 : anims[anim][step * 2];
    }

    int getWidth(int frame) {
        return frame < frames.size() ? frames.get(frame)[0] : 0;
    }

    int getHeight(int frame) {
        return frame < frames.size() ? frames.get(frame)[1] : 0;
    }
}
