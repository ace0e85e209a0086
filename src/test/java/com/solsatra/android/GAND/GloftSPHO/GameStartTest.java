/*
 * Boots GameActivity under Robolectric and checks the game's first moments: the activity is handed
 * to ActivityProvider, and the game view takes focus. Idling the main looper in FRAME_TIME steps
 * runs frames, and the player stands idle at the level's start row. Setting
 * GameWorld.exitRequested finishes the activity within a frame, and Android key events reach the
 * game as J2ME key bits.
 */
package com.solsatra.android.GAND.GloftSPHO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.ActivityProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void startLaunchesTheLevelAndRunsFrames() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        assertSame(activity, ActivityProvider.getActivity());
        // The window's focused view must be the GameWorld instance itself, since key events are
        // delivered to the focused view.
        assertSame(GameWorld.instance, activity.findViewById(android.R.id.content).getRootView().findFocus());
        int[] start = GameWorld.row("start");
        int frames = GLLib.frameCounter;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameWorld.FRAME_TIME * 10));
        // Only a lower bound is checked, so any frames the loop runs beyond the ten do not fail
        // the test.
        assertTrue(GLLib.frameCounter >= frames + 10);
        // Row values are in whole units while positions carry 8 fraction bits, so a start x of 100
        // becomes a posX of 25600.
        assertEquals(start[0] << 8, GameWorld.player.posX);
        assertEquals(start[1] << 8, GameWorld.player.posY);
        assertEquals(2, GameWorld.player.state);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitRequestEndsTheActivity() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameWorld.exitRequested = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameWorld.FRAME_TIME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void androidKeysReachTheGameAsJ2meKeys() {
        Robolectric.buildActivity(GameActivity.class).setup();
        GameWorld.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(GameWorld.isKeyDown(4096));
        assertTrue(GameWorld.isPressed(4096));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameWorld.FRAME_TIME));
        // isPressed holds only until the next frame runs, while isKeyDown stays set until the up
        // event arrives.
        assertFalse(GameWorld.isPressed(4096));
        GameWorld.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(GameWorld.isKeyDown(4096));
    }
}
