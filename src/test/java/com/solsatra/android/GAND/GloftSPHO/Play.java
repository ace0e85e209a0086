/*
 * Drives the game from a script on standard input: main gathers the lines, runs the nested Session
 * test through JUnitCore and exits with 0 or 1 by its outcome. Session starts GameActivity in an
 * 854 by 480 landscape configuration with native graphics. It then runs each command in order: it
 * injects key and touch events, advances the main looper's clock or draws the game view to a PNG
 * file. After each line it prints the player's position and state and the camera.
 */
package com.solsatra.android.GAND.GloftSPHO;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUiAutomation;

/**
 * Starts the game under Robolectric and plays it from standard input, one command a line:
 * "key NAME down|up", "touch X Y down|move|up", "wait MS", "shot FILE.png" (see the README). Keys and touches
 * go, as on a device, to the window that has focus (the promotion while it is open).
 */
public final class Play {
    public static void main(String[] args) throws Exception {
        // the commands reach the Robolectric sandbox, which has its own copy of this class, as a property
        StringBuilder commands = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            commands.append(line).append('\n');
        }
        System.setProperty("play.commands", commands.toString());
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w854dp-h480dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Session {
        @Test
        public void play() throws Exception {
            Robolectric.buildActivity(GameActivity.class).setup();
            GameWorld view = GameWorld.instance;
            for (String line : System.getProperty("play.commands").split("\n")) {
                // A blank line splits to a single empty word, which the default case passes over
                // silently; a line with too few words throws, which fails the session so main
                // exits with 1.
                String[] w = line.trim().split("\\s+");
                switch (w[0]) {
                    case "key":
                        // The name is the Android key name without its prefix, so "key DPAD_LEFT
                        // down" sends KEYCODE_DPAD_LEFT; any third word but down sends an up
                        // event.
                        int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                        ShadowUiAutomation.injectInputEvent(new KeyEvent(w[2].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
                        break;
                    case "touch":
                        int action = w[3].equals("down") ? MotionEvent.ACTION_DOWN
                                : w[3].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                        long now = SystemClock.uptimeMillis();
                        // Down time and event time are both the current uptime, and metaState 0
                        // means no modifier keys are held.
                        MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
                        ShadowUiAutomation.injectInputEvent(event);
                        event.recycle();
                        break;
                    case "wait":
                        // Frames run as the main looper's clock is moved on, so a key held down
                        // acts on every frame of the waits before its up line.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
                        break;
                    case "shot":
                        // The bitmap matches the configured 854 by 480 screen; the quality of 100
                        // has no effect on lossless PNG.
                        Bitmap bitmap = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
                        view.draw(new Canvas(bitmap));
                        try (OutputStream out = new FileOutputStream(w[1])) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        break;
                    default:
                        if (!w[0].isEmpty()) {
                            System.err.println("unknown command: " + line);
                        }
                }
                // Positions are shifted right 8 bits to whole units, while the camera values are
                // printed as stored.
                System.out.println("> " + line + "   player " + (GameWorld.player.posX >> 8) + "," + (GameWorld.player.posY >> 8)
                        + " state " + GameWorld.player.state + " camera " + GameWorld.camX + "," + GameWorld.camY);
            }
        }
    }
}
