package com.solsatra.android.GAND.GloftSPHO;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TouchControlsTest {
    private static final int RIGHT = 8192, UP = 1024, DOWN_RIGHT = 512, FIRE = 32, RIGHT_SOFT = 65536;
    private static final int ALL_DIRECTIONS = 16010;

    @Before
    public void start() {
        Robolectric.buildActivity(GameActivity.class).setup();
        frames(2);
    }

    /** A touch at (x, y) of the 854 x 480 layout, given to the view in its own pixels. */
    private static void touch(int action, int x, int y) {
        GameWorld view = GameWorld.instance;
        float px = view.getWidth() > 0 ? (x + 0.5f) * view.getWidth() / 854 : x;
        float py = view.getHeight() > 0 ? (y + 0.5f) * view.getHeight() / 480 : y;
        MotionEvent event = MotionEvent.obtain(0, 0, action, px, py, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(int x, int y) {
        touch(ACTION_DOWN, x, y);
        frames(1);
        touch(ACTION_UP, x, y);
        frames(1);
    }

    private static void frames(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) GameWorld.FRAME_TIME * count));
    }

    private static void show(int screen) {
        GameWorld.showScreen(screen);
        frames(1);
    }

    @Test
    public void padMovesTheStartedPlayerAndFireZoneFires() {
        // the level's start script holds the player until it ends
        for (int i = 0; i < 300 && GameWorld.currentScript != null; i++) {
            frames(1);
        }
        int startX = GameWorld.player.posX;
        touch(ACTION_DOWN, 190, 380);
        frames(6);
        assertTrue(GameWorld.isKeyDown(RIGHT));
        assertTrue(GameWorld.player.posX > startX);
        touch(ACTION_UP, 190, 380);
        frames(1);
        assertFalse(GameWorld.isKeyDown(ALL_DIRECTIONS));

        int shots = GameWorld.projectileCount;
        touch(ACTION_DOWN, 770, 320);
        frames(6);
        assertTrue(GameWorld.isKeyDown(FIRE));
        assertTrue(GameWorld.projectileCount > shots);
        touch(ACTION_UP, 770, 320);
        frames(1);
        assertFalse(GameWorld.isKeyDown(FIRE));
    }

    @Test
    public void padSectorsAndDeadZone() {
        // right, straight up, the diagonal down-right, and a slide from one sector to the next
        int[][] cases = { { 190, 380, RIGHT }, { 100, 300, UP }, { 160, 440, DOWN_RIGHT }, { 130, 380, RIGHT } };
        for (int[] c : cases) {
            touch(ACTION_DOWN, c[0], c[1]);
            frames(1);
            assertEquals(c[2], readDirections());
            touch(ACTION_UP, c[0], c[1]);
            frames(1);
            assertEquals(0, readDirections());
        }
        touch(ACTION_DOWN, 190, 380);
        frames(1);
        touch(ACTION_MOVE, 100, 300);
        frames(1);
        assertEquals(UP, readDirections());
        // into the 59 x 59 dead zone round (100, 380): no direction is held
        touch(ACTION_MOVE, 120, 400);
        frames(1);
        assertEquals(0, readDirections());
        touch(ACTION_UP, 120, 400);
        frames(1);
        assertEquals(0, readDirections());
    }

    @Test
    public void cancelReleasesHeldFireAndATapWithinAFramePressesThenReleases() {
        touch(ACTION_DOWN, 770, 320);
        frames(2);
        assertTrue(GameWorld.isKeyDown(FIRE));
        touch(ACTION_CANCEL, 770, 320);
        frames(1);
        assertFalse(GameWorld.isKeyDown(FIRE));
        touch(ACTION_DOWN, 190, 380);
        touch(ACTION_UP, 190, 380);
        frames(1);
        assertEquals(RIGHT, readDirections());
        frames(1);
        assertEquals(0, readDirections());
    }

    @Test
    public void slideThroughTheDeadZoneBackToRightIsADoublePress() {
        for (int i = 0; i < 300 && GameWorld.currentScript != null; i++) {
            frames(1);
        }
        touch(ACTION_DOWN, 190, 380);
        frames(1);
        // the dead zone releases right and sends a code with no key; back to right within 6 frames
        touch(ACTION_MOVE, 100, 380);
        frames(3);
        touch(ACTION_MOVE, 190, 380);
        frames(1);
        assertEquals(5, GameWorld.player.state);
    }

    private static int readDirections() {
        int held = 0;
        for (int mask : new int[] { 1024, 2048, 4096, 8192, 2, 8, 128, 512 }) {
            held |= GameWorld.isKeyDown(mask) ? mask : 0;
        }
        return held;
    }

    @Test
    public void buttonTypes() {
        // type 0 (the fire button): held while the finger stays in, released when it leaves
        touch(ACTION_DOWN, 740, 300);
        frames(1);
        assertTrue(GameWorld.isKeyDown(FIRE));
        touch(ACTION_MOVE, 500, 100);
        frames(1);
        assertFalse(GameWorld.isKeyDown(FIRE));
        touch(ACTION_UP, 500, 100);
        frames(1);

        // type 1 (the bottom right corner, key -7): nothing on touch, a one-frame press on lift
        touch(ACTION_DOWN, 800, 450);
        frames(1);
        assertFalse(GameWorld.isKeyDown(RIGHT_SOFT));
        touch(ACTION_UP, 800, 450);
        frames(1);
        assertTrue(GameWorld.isKeyDown(RIGHT_SOFT));
        frames(1);
        assertFalse(GameWorld.isKeyDown(RIGHT_SOFT));

        // type 2 (a selected unit shown by a swiped portrait): a drag inside fires at once
        GameWorld.selectedUnit = new PlayerUnit();
        GameWorld.currentSprite = GameWorld.getSpriteForKind(6);
        frames(1);
        touch(ACTION_DOWN, 400, 200);
        frames(1);
        assertFalse(GameWorld.isKeyDown(FIRE));
        touch(ACTION_MOVE, 420, 210);
        frames(1);
        assertTrue(GameWorld.isKeyDown(FIRE));
        frames(1);
        assertFalse(GameWorld.isKeyDown(FIRE));
        touch(ACTION_UP, 420, 210);
        GameWorld.selectedUnit = null;
        frames(1);
    }

    @Test
    public void listRectanglesAndLifts() {
        // screen 36's grid of 12: a touch selects its cell, a lift on the same cell sends key 5
        show(36);
        touch(ACTION_DOWN, 337 + 5, 240);
        frames(1);
        assertEquals(5, GameWorld.selectedIndex);
        touch(ACTION_UP, 337 + 5, 240);
        frames(1);
        assertTrue(GameWorld.isKeyDown(FIRE));
        frames(1);
        assertFalse(GameWorld.isKeyDown(FIRE));
        // a lift on another cell drops the touch without a key; a touch on no cell clears the choice
        touch(ACTION_DOWN, 157, 130);
        frames(1);
        assertEquals(0, GameWorld.selectedIndex);
        touch(ACTION_UP, 337, 130);
        frames(1);
        assertFalse(GameWorld.isKeyDown(FIRE));
        touch(ACTION_DOWN, 20, 460);
        frames(1);
        assertEquals(-1, GameWorld.selectedIndex);
        touch(ACTION_UP, 20, 460);
        // a lift on the cell's left edge is outside (strict bounds on lift)
        touch(ACTION_DOWN, 77, 130);
        frames(1);
        touch(ACTION_UP, 77, 130);
        frames(1);
        assertFalse(GameWorld.isKeyDown(FIRE));

        // screen 9: a locked entry (flags -1, the third) has no box, so the fourth row is index 2
        show(9);
        touch(ACTION_DOWN, 427, 120 + 3 * 64);
        frames(1);
        assertEquals(2, GameWorld.selectedIndex);
        touch(ACTION_UP, 427, 120 + 3 * 64);
        frames(2);
    }

    @Test
    public void eachScreensSelection() {
        // screens 16 and 17: first or second of two choices
        show(16);
        tap(200, 240);
        assertTrue(GameWorld.firstChoice);
        show(17);
        tap(654, 240);
        assertTrue(GameWorld.secondChoice);
        assertFalse(GameWorld.firstChoice);

        // screen 31: a tab, a page card, then options only where the item can be used
        GameWorld.freeMode = true;
        GameWorld.selectedItem = 2; // row "slots": none of item 2 held
        show(31);
        tap(95 + 4 * 166, 40);
        frames(2);
        assertEquals(4, GameWorld.tabIndex);
        assertEquals(-370, GameWorld.scrollX);
        // 25 at the tab change, counted down since
        assertEquals(22, GameWorld.timer);
        tap(95 + 166, 40);
        frames(2);
        assertEquals(1, GameWorld.tabIndex);
        assertEquals(0, GameWorld.scrollX);
        tap(702, 240);
        frames(2);
        assertEquals(1, GameWorld.pageIndex);
        assertEquals(1, GameWorld.phase);
        tap(200, 180);
        assertEquals(-1, GameWorld.selectedOption);
        GameWorld.selectedItem = 0;
        show(17);
        show(31);
        tap(200, 180);
        assertEquals(1, GameWorld.selectedOption);
        GameWorld.freeMode = false;

        // screen 8: a card picks the portrait, frame and count of that item
        GameWorld.pageSet = 3;
        show(8);
        touch(ACTION_DOWN, 186 + 240, 250);
        frames(1);
        assertEquals(1, GameWorld.selectedIndex);
        assertEquals(GameWorld.getSpriteForKind(FreemiumTables.pairIndices[7]), GameWorld.currentSprite);
        assertEquals(FreemiumTables.spriteFrameIds[3 * 14 + 1], GameWorld.currentFrame);
        assertEquals(GameWorld.getItemCount(1), GameWorld.currentCount);
        touch(ACTION_UP, 186 + 240, 250);

        // screen 22: a locked entry makes an offer, shown with the bonus button under the item;
        // once unlocked only the item box is left (menu state 5)
        show(22);
        assertTrue(GameWorld.offerAvailable);
        assertTrue(GameWorld.bonusAvailable);
        touch(ACTION_DOWN, 427, 380);
        frames(1);
        assertEquals(1, GameWorld.selectedIndex);
        touch(ACTION_UP, 427, 380);
        frames(1);
        GameWorld.unlocked = true;
        frames(1);
        touch(ACTION_DOWN, 427, 380);
        frames(1);
        assertEquals(-1, GameWorld.selectedIndex);
        touch(ACTION_UP, 427, 380);
        GameWorld.unlocked = false;
        GameWorld.pageSet = 0;
        show(18);
    }

    @Test
    @Config(qualifiers = "w854dp-h480dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hiddenControlsTakeNoTouchesAndAreNotDrawn() {
        GameWorld.setControlsVisible(false);
        touch(ACTION_DOWN, 770, 320);
        frames(2);
        assertFalse(GameWorld.isKeyDown(FIRE));
        touch(ACTION_UP, 770, 320);
        frames(1);
        Bitmap hidden = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
        GameWorld.instance.draw(new Canvas(hidden));
        GameWorld.setControlsVisible(true);
        Bitmap shown = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
        GameWorld.instance.draw(new Canvas(shown));
        assertFalse(hidden.sameAs(shown));
        touch(ACTION_DOWN, 770, 320);
        frames(2);
        assertTrue(GameWorld.isKeyDown(FIRE));
        touch(ACTION_UP, 770, 320);
        frames(1);
    }

    @Test
    public void shopOptionsFollowTheItemsHeldAndLocked() {
        GameWorld.freeMode = true;
        // tab 1: a pickup of item 2 lets its options be chosen
        GameWorld.selectedItem = 2;
        GameWorld.giveItem(2);
        show(31);
        tap(95 + 166, 40);
        frames(2);
        tap(702, 240);
        frames(2);
        tap(200, 180);
        assertEquals(1, GameWorld.selectedOption);
        // tab 2: the options of an item are there until a script locks it
        for (boolean locked : new boolean[] { false, true }) {
            if (locked) {
                GameWorld.lockItem(2);
            }
            show(31);
            tap(95 + 2 * 166, 40);
            frames(2);
            tap(702, 240);
            frames(2);
            tap(200, 180);
            assertEquals(locked ? -1 : 1, GameWorld.selectedOption);
        }
        GameWorld.unlockItem(2);
        GameWorld.freeMode = false;
        // screen 22's bonus goes once the player holds some of each of screen 8's items
        for (int item = 0; item < GameWorld.itemSlots.length; item++) {
            GameWorld.giveItem(item);
        }
        show(22);
        assertFalse(GameWorld.bonusAvailable);
        show(18);
    }

    @Test
    public void menuTimerCountsDownOnceAFrame() {
        show(31);
        tap(95 + 4 * 166, 40);
        int left = GameWorld.timer;
        frames(5);
        assertEquals(left - 5, GameWorld.timer);
        frames(25);
        assertEquals(0, GameWorld.timer);
        show(18);
    }
}
