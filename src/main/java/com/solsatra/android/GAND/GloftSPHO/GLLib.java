package com.solsatra.android.GAND.GloftSPHO;

import java.util.Arrays;

final class GLLib {
    static int frameCounter;
    /** Full scale of the curve parameter t of curvePoint(x0, y0, x1, y1, x2, y2, t). */
    static int curveScale = 256;
    static int curveX;
    static int curveY;
    static int frameTime;
    /** Number of touch pointers followed (pointer ids 0..9). */
    private static final int POINTERS = 10;
    /** Last position of each pointer, in the 854 x 480 layout; -1 before its first touch. */
    static int[] pointerX = newPointerRow(-1);
    static int[] pointerY = newPointerRow(-1);
    // per pointer: held down now, and the frame (frameCounter) of its last down, move and up
    private static final boolean[] pointerDown = new boolean[POINTERS];
    private static final int[] downFrame = newPointerRow(Integer.MIN_VALUE);
    private static final int[] moveFrame = newPointerRow(Integer.MIN_VALUE);
    private static final int[] upFrame = newPointerRow(Integer.MIN_VALUE);
    private static boolean interrupted;

    private static int[] newPointerRow(int value) {
        int[] row = new int[POINTERS];
        Arrays.fill(row, value);
        return row;
    }

    /**
     * Records a touch of pointer id `pointer` at (x, y): state 0 down, 2 move, 1 up (as
     * TouchMenuController's touchState), -1 the system cancelled the gesture (every pointer that is
     * down is lifted). An event is stamped with frameCounter, so the next frame sees it as new
     * and later frames as old: no per-frame step is needed. An up before any frame saw its down is
     * stamped a frame later, so a short tap is pressed in one frame and released in the next. Ids
     * past the ninth are ignored.
     */
    static void updatePointer(int pointer, int state, int x, int y) {
        if (state == -1) {
            interrupted = true;
            for (int i = 0; i < POINTERS; i++) {
                upFrame[i] = pointerDown[i] ? frameCounter : upFrame[i];
            }
            Arrays.fill(pointerDown, false);
            return;
        }
        if (pointer < 0 || pointer >= POINTERS || (state == 2 && !pointerDown[pointer])) {
            return;
        }
        if (state == 2 && (pointerX[pointer] != x || pointerY[pointer] != y)) {
            moveFrame[pointer] = frameCounter;
        } else if (state == 0) {
            interrupted = false;
            pointerDown[pointer] = true;
            downFrame[pointer] = frameCounter;
        } else if (state == 1) {
            pointerDown[pointer] = false;
            upFrame[pointer] = downFrame[pointer] == frameCounter ? frameCounter + 1 : frameCounter;
        }
        pointerX[pointer] = x;
        pointerY[pointer] = y;
    }

    /** The event stamped `frame` is new in this frame: it came after the previous frame ran. */
    private static boolean isNew(int frame) {
        return frame != Integer.MIN_VALUE && frame == frameCounter - 1;
    }

    /** The signed 16-bit little-endian value at data[offset] (low byte first, as script data is stored). */
    static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
    }

    /**
     * The point at t (0..curveScale) of the quadratic curve from (x0, y0) through control point (x1, y1) to
     * (x2, y2), left in curveX, curveY.
     */
    static void curvePoint(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        long u = curveScale - t;
        long scale = (long) curveScale * curveScale;
        curveX = (int) ((u * u * x0 + 2 * u * t * x1 + (long) t * t * x2) / scale);
        curveY = (int) ((u * u * y0 + 2 * u * t * y1 + (long) t * t * y2) / scale);
    }

    /** Whole units to fixed point (<< 8). */
    static int toFixed(int whole) {
        return whole << 8;
    }

    /** Fixed point to whole units (>> 8). */
    static int toWhole(int fixed) {
        return fixed >> 8;
    }

    /** Degrees to the 256-step circle, e.g. 180 gives 128. */
    static int degreesToAngle(int degrees) {
        return degrees * 256 / 360;
    }

    /** Debug hook called where a script lookup fails; it does nothing. */
    static void debugBreak() {
    }

    /** Sine of a 256-step angle times 256 (y grows downwards, so angle 64 points down). */
    static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 128) * 256);
    }

    /** The system cancelled the last gesture (no touch has started since). */
    static boolean isInterrupted() {
        return interrupted;
    }

    /** The pointer is down and moved since the previous frame (after its first frame). */
    static boolean isPointerDragged(int pointer) {
        return isPointerHeld(pointer) && isNew(moveFrame[pointer]);
    }

    /** The pointer is down and went down before the previous frame (moving or not). */
    static boolean isPointerHeld(int pointer) {
        return pointerDown[pointer] && !isNew(downFrame[pointer]);
    }

    /** The pointer went down since the previous frame (and is still down, or its up waits for the next frame). */
    static boolean isPointerPressed(int pointer) {
        return (pointerDown[pointer] || upFrame[pointer] == frameCounter) && isNew(downFrame[pointer]);
    }

    /** The pointer was lifted since the previous frame. */
    static boolean isPointerReleased(int pointer) {
        return !pointerDown[pointer] && isNew(upFrame[pointer]);
    }

    /** Cosine of a 256-step angle times 256 (angle 0 points right). */
    static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 128) * 256);
    }

    /** Forgets every pointer's state (held, new events, interruption); positions stay. */
    static void resetPointers() {
        Arrays.fill(pointerDown, false);
        Arrays.fill(downFrame, Integer.MIN_VALUE);
        Arrays.fill(moveFrame, Integer.MIN_VALUE);
        Arrays.fill(upFrame, Integer.MIN_VALUE);
        interrupted = false;
    }

    /** Angle of the vector (dx, dy) on the 256-step circle: right 0, down 64, left 128, up 192. */
    static int angleOf(int dx, int dy) {
        return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 255;
    }
}
