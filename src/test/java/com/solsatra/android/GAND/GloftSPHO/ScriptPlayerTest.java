/*
 * Tests the script interpreter by building script bytes in memory and checking their effects on
 * the shared static state in GameWorld, Actor and the player. The helper c encodes one command,
 * key wraps commands in a keyframe, and track wraps keyframes for one target. play installs the
 * scripts under ids 100, 101 and so on, then starts id 100 as GameWorld.currentScript. A test then
 * either ticks one script directly with run, which advances no game frames, or idles the main
 * looper with frames so the game loop drives every script. startGame runs first for each test,
 * builds the activity and keeps the level's own script so the opening test can watch it.
 */
package com.solsatra.android.GAND.GloftSPHO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScriptPlayerTest {
    /**
     * This holds the level's script as it stood right after setup, before any call to play
     * replaces GameWorld.currentScript.
     */
    private ScriptPlayer opening;

    @Before
    public void startGame() {
        Robolectric.buildActivity(GameActivity.class).setup();
        opening = GameWorld.currentScript;
    }

    private static void frames(int n) {
        // One frame is written here as 62 ms, the same amount run passes to tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(62L * n));
    }

    private static void press(int keyCode) {
        GameWorld.instance.pressButton(keyCode);
        frames(1);
        // The release is not followed by a frame, so it only takes effect on the next frame the
        // test runs.
        GameWorld.instance.releaseButton(keyCode);
    }

    /** A command byte and 16-bit little-endian words. */
    private static int[] c(int command, int... words) {
        // Each word takes two bytes, low byte first. For example, c(39, 21, 65535, 0) gives {39,
        // 21, 0, 255, 255, 0, 0}.
        int[] bytes = new int[1 + words.length * 2];
        bytes[0] = command;
        for (int i = 0; i < words.length; i++) {
            bytes[1 + i * 2] = words[i] & 0xFF;
            bytes[2 + i * 2] = (words[i] >> 8) & 0xFF;
        }
        return bytes;
    }

    private static int[] key(int step, int[]... commands) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A keyframe is its step byte, a zero byte, a count byte and then the command bytes.
        // ByteArrayOutputStream.write keeps only the low 8 bits, so a step or count above 255
        // wraps.
        out.write(step);
        out.write(0);
        out.write(commands.length);
        for (int[] command : commands) {
            for (int b : command) {
                out.write(b);
            }
        }
        int[] bytes = new int[out.size()];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed bytes back into 0 to 255, so track can write them
            // out again unchanged.
            bytes[i] = out.toByteArray()[i] & 0xFF;
        }
        return bytes;
    }

    /**
     * A track is its type byte, a zero byte, the 16-bit id with the low byte first, then its
     * keyframes.
     */
    private static byte[] track(int type, int id, int[]... keys) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        out.write(0);
        out.write(id & 0xFF);
        out.write((id >> 8) & 0xFF);
        for (int[] k : keys) {
            for (int b : k) {
                out.write(b);
            }
        }
        // Every track ends with the bytes 4 and 0 after its keyframes.
        out.write(4);
        out.write(0);
        return out.toByteArray();
    }

    /** Installs scripts 100, 101 ... and starts script 100 as the global script. */
    @Test
    public void playerCommandsActOnThePlayer() {
        PlayerUnit player = GameWorld.player;
        int health = player.stats[4];
        boolean canAct = player.canAct;
        // All five commands sit in keyframe 0, so a single tick runs them and the script has
        // nothing left after it.
        ScriptPlayer s = play(tracks(track(0, 0, key(0, c(38, 4, 5), c(37, 20), c(37, 7), c(39, 21, 65535, 0), c(37, 21)))));
        run(s, 1);
        assertTrue(player.isNoneSlot());
        assertTrue(player.stats[4] < health);
        assertEquals(100, player.stats[33]);
        assertEquals(!canAct, player.canAct);
        assertTrue(s.isFinished());
    }

    @Test
    public void openingScriptPansTheCameraAndMovesAnActorThenEnds() {
        Actor enemy = GameWorld.findActorById(1);
        // By 13 frames the opening script still blocks and shows the letterbox with the camera at
        // (226, 60). After 16 more frames, 29 in all, it has cleared currentScript.
        frames(13);
        assertTrue(opening.isBlocking());
        assertEquals(226, GameWorld.camX);
        assertEquals(60, GameWorld.camY);
        assertTrue(GameWorld.letterbox);
        frames(16);
        assertNull(GameWorld.currentScript);
        assertEquals(680 << 8, enemy.posX);
        assertFalse(GameWorld.waitFlag || GameWorld.letterbox);
        assertEquals(0, GameWorld.camX);
        assertEquals(84, GameWorld.camY);
    }

    @Test
    public void cameraTrackMovesTheCameraWithinTheBoundsAndHoldsThePlayer() {
        // The bounds and shake are fixed first, so the camera positions below come out as exact
        // numbers.
        GameWorld.minX = 0;
        GameWorld.maxX = 1000;
        GameWorld.minY = 0;
        GameWorld.maxY = 500;
        GameWorld.bounds = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 600, 0, 300 };
        GameWorld.setCamera(0, 0);
        GameWorld.shakeX = 0;
        GameWorld.shakeY = 0;
        ScriptPlayer s = play(tracks(track(1, 0, key(4, c(11, 5000, 100)), key(6, c(12, 437, 250))),
                track(0, 0, key(0, c(38, 9, 3)))));
        // Across five ticks x goes 120, then 600 on the fifth, and y goes 20 and then 100. So x
        // moves 120 per tick and stops at 600, the value put in bounds index 8, well short of the
        // requested 5000.
        run(s, 1);
        assertEquals(120, GameWorld.camX);
        assertEquals(20, GameWorld.camY);
        assertTrue(s.isBlocking());
        assertEquals(2, GameWorld.lastSound);
        assertEquals(3, GameWorld.cameraMode);
        run(s, 4);
        assertEquals(600, GameWorld.camX);
        assertEquals(100, GameWorld.camY);
        // The next leg runs from 600 to 305 to 10, so x falls by 295 on each of the two ticks up
        // to step 6.
        run(s, 1);
        assertEquals(305, GameWorld.camX);
        run(s, 1);
        assertEquals(10, GameWorld.camX);
        assertEquals(10, GameWorld.camY);
        assertTrue(s.isFinished());
        assertEquals(1, GameWorld.lastSound);
    }

    @Test
    public void cameraFollowKeepsAPanAndHonoursLockSpeedAndMode() {
        // Thirty frames first outlast the opening script, which the opening test shows is gone
        // after 29, so its camera work cannot mix with this pan.
        frames(30);
        play(tracks(track(0, 0, key(0, c(39, 29, 627, 280)), key(2, c(37, 2)))));
        frames(2);
        assertEquals(200, GameWorld.camX);
        assertEquals(40, GameWorld.camY);
        frames(1);
        assertEquals(0, GameWorld.camX);
        assertEquals(84, GameWorld.camY);
        // With cameraLock set, the camera stays at 0 even though the player has moved to x 600.
        // Once it is cleared, the next frame moves it to 80.
        GameWorld.cameraLock = 1;
        GameWorld.player.posX = 600 << 8;
        frames(1);
        assertEquals(0, GameWorld.camX);
        GameWorld.cameraLock = 0;
        frames(1);
        assertEquals(80, GameWorld.camX);
        // After setCameraMode(1) the camera holds at 80 on the next frame.
        GameWorld.setCameraMode(1);
        frames(1);
        assertEquals(80, GameWorld.camX);
    }

    @Test
    @Config(qualifiers = "w854dp-h480dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenEffectsShowOnTheScreen() {
        // The fixed 854 x 480 configuration and the native graphics mode make draw produce real
        // pixels, so the colours at (10, 10) can be checked.
        frames(30);
        play(tracks(track(0, 0, key(0, c(38, 19, 1), c(39, 3, 0, 0), c(106, 1, 7)))));
        frames(1);
        assertEquals(Color.rgb(200, 200, 200), screen().getPixel(10, 10));
        frames(5);
        Bitmap bars = screen();
        assertEquals(Color.BLACK, bars.getPixel(10, 10));
        GameWorld.hideMessage();
        // Hiding the message has to change the drawn picture, so this compares the whole bitmap
        // against the earlier one.
        assertFalse(bars.sameAs(screen()));
    }

    private static Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
        GameWorld.instance.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void objectTracksFindActorsMoveThemAndApplyFlagsAndEvents() {
        Actor a = spawn(100, 100);
        Actor b = spawn(50, 50);
        Actor gone = spawn(10, 10);
        Actor composite = spawn(0, 0);
        // This id puts 5 in the upper 16 bits, the value that the type-3 track below names.
        composite.id = (5 << 16) + 4;
        Actor later = spawn(0, 0);
        // The actor is spawned with kind 12 and given stats[9] of 2, so the drop to 1 after the
        // first tick shows that command 39 with 18 reached it.
        Actor gate = GameWorld.spawnActor(0, 0, 12, 0);
        gate.stats[9] = 2;
        a.flags = 3;
        // Track id 9999 matches no spawned actor. The later checks show the rest of the script
        // still runs to its end.
        ScriptPlayer s = play(tracks(
                track(2, a.id, key(0, c(23, 0x1000, 0)), key(2, c(21, 120, 100), c(24, 0x1000, 0)), key(3, c(26, 3, 0))),
                track(0, 0, key(0, c(108, b.id, 20000), c(100, gone.id, 2, 0), c(39, 18, gate.id, 0))),
                track(2, 20000, key(1, c(26, 5, 1))),
                track(2, 9999, key(0)),
                track(3, 5, key(0, c(43, 0x2000, 0))),
                track(2, later.id, key(2, c(26, 3, 0), c(21, 30, 0)))));
        run(s, 1);
        assertEquals(0x1000, a.flags);
        assertNull(GameWorld.findActorById(gone.id));
        assertSame(b, GameWorld.selectedActor);
        assertEquals(0x2000, composite.flags & 0x2000);
        assertEquals(1, gate.stats[9]);
        // a future keyframe's event is passed over whole, so its position key still leads the way
        assertEquals(10 << 8, later.posX);
        run(s, 1);
        // Actor a starts at 100, is at 110 after two ticks and reaches 120 by step 2. By the third
        // tick its flags are 0, and the key at step 3 then sets 0x200.
        assertEquals(110 << 8, a.posX);
        assertTrue(b.enabled);
        run(s, 1);
        assertEquals(120 << 8, a.posX);
        assertEquals(100 << 8, a.posY);
        assertEquals(0, a.flags);
        run(s, 1);
        assertEquals(0x200, a.flags);
        assertTrue(s.isFinished());
    }

    @Test
    public void worldMessageAndAudioCommandsKeepTheirState() {
        PlayerUnit player = GameWorld.player;
        // The item count is read before the script runs, so the check below can expect exactly one
        // more.
        int items = GameWorld.getItemCount(4);
        ScriptPlayer s = play(tracks(track(0, 0,
                key(0, c(106, 1, 7), c(115, 1, 2, 3), c(116, 9), c(38, 15, 1), c(39, 17, 1, 40), c(39, 10, 5, 0),
                        c(39, 5, 3, 4), c(39, 31, 2, 9), c(37, 24), c(37, 5), c(38, 33, 4)),
                key(1, c(106, 0, 0), c(117), c(37, 6), c(39, 26, 12, 129), c(39, 30, 20, 30), c(38, 35, 4)),
                key(2, c(116, 4)), key(3, c(37, 36)))));
        // One tick runs all eleven commands of keyframe 0, so every value checked next comes from
        // that single step.
        run(s, 1);
        assertEquals(7, GameWorld.messageId);
        assertEquals(-1, GameWorld.messageTimer);
        assertArrayEquals(new int[] { 1, 3, 2 }, GameWorld.popup);
        assertEquals(9, GameWorld.playingTrack);
        assertTrue(GameWorld.hudHidden);
        assertTrue(GameWorld.fadeOn);
        assertEquals(40, GameWorld.fadeLevel);
        assertEquals(5000, GameWorld.idleTimeout);
        assertEquals(5000, Actor.idleTimer);
        assertEquals(3, GameWorld.lastEvent);
        assertEquals(4, GameWorld.lastEventValue);
        assertEquals(9, GameWorld.counters[2]);
        assertEquals(player.posX, GameWorld.checkpoint.x);
        assertEquals(2, GameWorld.mode);
        assertTrue(GameWorld.letterbox && GameWorld.lockInput);
        assertEquals(items + 1, GameWorld.getItemCount(4));
        // The second tick runs keyframe 1. This clears the message, both tracks, the letterbox and
        // the input lock, sets tile code 129 and moves the checkpoint to x 20.
        run(s, 1);
        assertEquals(-1, GameWorld.messageId);
        assertEquals(-1, GameWorld.playingTrack);
        assertEquals(-1, GameWorld.levelTrack);
        assertFalse(GameWorld.letterbox || GameWorld.lockInput);
        assertEquals(129, GameWorld.getTileCode(12 * 36, 0));
        assertEquals(0, GameWorld.getItemCount(4));
        assertEquals(20 << 8, GameWorld.checkpoint.x);
        run(s, 1);
        // Track 8 is played straight from the test between ticks. After keyframe 3 runs,
        // playingTrack is 4, the value keyframe 2 gave with command 116, and not 8.
        GameWorld.playTrack(8, 1);
        run(s, 1);
        assertEquals(4, GameWorld.playingTrack);
    }

    @Test
    public void effectsAreSetUpReplacedAndFreed() {
        Actor a = spawn(0, 0);
        // The helper c102 builds command 102 with id 30000, which names no spawned actor. The
        // checks show it sets up GameWorld.overlayEffect and bit 16 of worldFlags, while the same
        // command with a.id sets up a.overlayEffect.
        ScriptPlayer s = play(tracks(track(0, 0, key(0, c102(30000, 79)), key(1, c102(a.id, 79), c102(30000, 80)),
                key(2, c(39, 12, a.id, 0)))));
        run(s, 1);
        Effect overlay = GameWorld.overlayEffect;
        assertTrue(overlay.isRunning());
        assertEquals(1 << 16, GameWorld.worldFlags & (1 << 16));
        run(s, 1);
        assertTrue(a.overlayEffect.isRunning());
        assertFalse(overlay.isRunning());
        assertNotSame(overlay, GameWorld.overlayEffect);
        run(s, 1);
        assertNull(a.overlayEffect);
        overlay = GameWorld.overlayEffect;
        // The loop is capped at 1000 updates, so a never-ending effect fails the test rather than
        // hanging it.
        for (int i = 0; i < 1000 && overlay.isRunning(); i++) {
            overlay.update();
        }
        assertFalse(overlay.isRunning());
    }

    @Test
    public void trackedObjectsTakeValuesAndAreDropped() {
        TrackedObject object = Actor.findById(1);
        ScriptPlayer s = play(tracks(track(0, 0, key(0, c(39, 19, 1, 42)), key(1, c(39, 20, 1, 0)))));
        run(s, 1);
        assertEquals(42, object.value);
        run(s, 1);
        // Command 39 with 20 puts -1 in the object's value and removes it, so a lookup by id 1
        // then finds nothing.
        assertEquals(-1, object.value);
        assertNull(Actor.findById(1));
    }

    @Test
    public void choiceWaitsAndConfirmStartsTheChosenScript() {
        for (int toggle = 0; toggle < 2; toggle++) {
            // Each round first hides any message left from the round before, so the messageId
            // checks only see this round's result.
            GameWorld.hideMessage();
            ScriptPlayer s = play(tracks(track(0, 0, key(1, c(112, 101, 102)), key(3, c(106, 1, 9)))), message(1), message(2));
            frames(4);
            assertTrue(s.choiceActive);
            assertEquals(-1, GameWorld.messageId);
            if (toggle == 1) {
                // In the second round key 54 is pressed before the confirm. That round shows
                // message 1 from script 101, while the first round shows message 2 from script
                // 102.
                press(54);
            }
            // Key -5 confirms the choice and sets lastEvent to 25. The chosen script's message
            // shows one frame later.
            press(-5);
            assertEquals(25, GameWorld.lastEvent);
            frames(1);
            assertEquals(toggle == 1 ? 1 : 2, GameWorld.messageId);
        }
    }

    @Test
    public void buttonPromptStartsTheSuccessOrFailureScript() {
        for (int keyCode : new int[] { 53, 52 }) {
            GameWorld.hideMessage();
            play(tracks(track(0, 0, key(1, c(109, 5)), key(6, c(110, 101, 102)))), message(1), message(2));
            // Two frames reach keyframe 1, which turns on the player's child in state 116. Key 53
            // leads to script 101 (message 1) and key 52 to script 102 (message 2).
            frames(2);
            assertTrue(GameWorld.player.child.enabled);
            assertEquals(116, GameWorld.player.child.state);
            press(keyCode);
            assertFalse(GameWorld.player.child.enabled);
            frames(5);
            assertEquals(keyCode == 53 ? 1 : 2, GameWorld.messageId);
        }
    }

    @Test
    public void skipKeyWorksOnlyOnceArmedAndSuppressesDialogs() {
        ScriptPlayer a = play(tracks(track(0, 0, key(1, c(106, 1, 5)), key(3, c(106, 1, 6)))));
        frames(2);
        // The first script has no command 34, so key -7 does not skip it and its message 5 stays.
        press(-7);
        assertFalse(a.skipping);
        assertEquals(5, GameWorld.messageId);
        ScriptPlayer b = play(tracks(track(0, 0, key(0, c(34, 65535, 12)), key(2, c(106, 1, 5)), key(3, c(37, 17)),
                key(4, c(39, 9, 7, 0)), key(5, c(106, 1, 6)))));
        // dialogId is set to -1 first, so its staying -1 shows that the skipped keyframe 4 set no
        // dialog.
        GameWorld.dialogId = -1;
        frames(3);
        assertTrue(b.armed);
        // Once armed, key -7 sets skipping and waitingForInput, records event 24 and clears the
        // message. Two frames later only keyframe 5's message 6 is shown and the script has
        // finished.
        press(-7);
        assertTrue(b.skipping && b.waitingForInput);
        assertEquals(24, GameWorld.lastEvent);
        assertEquals(-1, GameWorld.messageId);
        frames(2);
        assertEquals(-1, GameWorld.dialogId);
        assertEquals(6, GameWorld.messageId);
        assertTrue(b.isFinished());
    }

    @Test
    public void loopRestartsTheScriptAndScriptsStartOtherScripts() {
        Actor x = spawn(0, 0);
        ScriptPlayer loop = play(tracks(track(2, x.id, key(0, c(26, 3, 0)), key(1, c(37, 1)))));
        // The type-2 track's keyframe 1 holds command 37 with 1. After two ticks x has flag 0x200
        // and the script is still running. After two more the flag is clear and the script still
        // runs.
        run(loop, 2);
        assertTrue(loop.isRunning());
        assertEquals(0x200, x.flags & 0x200);
        run(loop, 2);
        assertTrue(loop.isRunning());
        assertEquals(0, x.flags & 0x200);
        // play gives the ids 101 to message(1), 102 to the third argument and 103 to message(3).
        // Command 39 with 2 and x.id gives script 102 to x.
        ScriptPlayer s = play(tracks(track(0, 0, key(0, c(39, 2, x.id, 102)), key(1, c(39, 2, 0, 101)))), message(1),
                tracks(track(0, 0, key(0, c(39, 2, x.id, 103)), key(1, c(106, 1, 2)))), message(3));
        run(s, 1);
        ScriptPlayer own = x.script;
        assertTrue(own.isRunning());
        run(own, 2);
        assertEquals(3, GameWorld.messageId);
        run(s, 1);
        assertTrue(s.isFinished());
        // Keyframe 1 passed actor id 0, and after it script 101 is the one held in
        // GameWorld.currentScript, whose message 1 this tick shows.
        run(GameWorld.currentScript, 1);
        assertEquals(1, GameWorld.messageId);
    }

    @Test
    public void actorsAsleepTakeNoPartUntilWoken() {
        PlayerUnit player = GameWorld.player;
        int health = player.stats[4];
        // enemy 1 disabled (event 5), enemy 2 dormant (event 1, 2); at step 50 enemy 2 is woken
        play(tracks(track(0, 0, key(0, c(100, 1, 5, 0), c(100, 2, 1, 2)), key(50, c(38, 34, 2)))));
        // The player is moved to x 560, and for 50 frames it takes no damage and has no focus
        // target. It is hit only within 60 frames after step 50.
        player.posX = 560 << 8;
        frames(50);
        assertEquals(health, player.stats[4]);
        assertNull(player.focusTarget);
        frames(60);
        assertTrue(player.stats[4] < health);
    }

    @Test
    public void levelAndScriptMadeActorsCarryTheIdsScriptsLookUp() {
        Actor first = GameWorld.findActorById(1);
        // a level actor row with LINK 20000
        Actor linked = Actor.createActor(1, new short[] { 1, 3, 400, 300, 0, 0, 20, 0, 0, 6, 0, 32, 48, 20000, 1 });
        ScriptPlayer s = play(tracks(track(2, 10000, key(1, c(21, 500, 400))), track(2, 20000, key(1, c(21, 450, 350))),
                track(3, 5, key(0, c(39, 0, 100, 100)), key(2, c(21, 150, 120)))));
        run(s, 3);
        assertEquals(500 << 8, first.posX);
        assertEquals(450 << 8, linked.posX);
        // The type-3 track's command 39 with 0 leaves an actor with id (5 << 16) + 2, which the
        // track's keyframe 2 moves to 150.
        assertEquals(150 << 8, GameWorld.findActorById((5 << 16) + 2).posX);
    }

    @Test
    public void scriptsReachThePlayer() {
        PlayerUnit player = GameWorld.player;
        // A type-2 track aimed at player.id moves the player to (300, 200), and command 39 with 8
        // sets stats[33] to 50.
        ScriptPlayer s = play(tracks(track(2, player.id, key(2, c(21, 300, 200))),
                track(0, 0, key(2, c(39, 8, player.id, 50)))));
        run(s, 3);
        assertEquals(300 << 8, player.posX);
        assertEquals(200 << 8, player.posY);
        assertEquals(50, player.stats[33]);
    }

    private static void run(ScriptPlayer script, int steps) {
        for (int i = 0; i < steps; i++) {
            // Ticking the script straight by 62 ms advances only that script; no game frame runs,
            // so the looper-driven state does not move.
            script.tick(62);
        }
    }

    /** Command 102: actor id, a spare byte, animation and position words. */
    private static int[] c102(int actorId, int anim) {
        // The id is two bytes with the low byte first, and anim is a word whose high byte is 0, so
        // values above 255 do not fit.
        return new int[] { 102, actorId & 0xFF, (actorId >> 8) & 0xFF, 0, anim, 0, 5, 0, 6, 0 };
    }

    private static byte[][] message(int id) {
        return tracks(track(0, 0, key(0, c(106, 1, id))));
    }

    private static ScriptPlayer play(byte[][]... scripts) {
        GameWorld.scripts = scripts;
        GameWorld.scriptIds = new int[scripts.length];
        for (int i = 0; i < scripts.length; i++) {
            GameWorld.scriptIds[i] = 100 + i;
        }
        // waitFlag is cleared, so a wait left over from the level's script cannot hold the new
        // one.
        GameWorld.waitFlag = false;
        ScriptPlayer script = new ScriptPlayer();
        // Index 0 of GameWorld.scripts is the first argument, id 100.
        script.load(0, null);
        script.start();
        // Making it the current script replaces the level's one, and this lets tests that only
        // idle the looper see its effects.
        GameWorld.currentScript = script;
        return script;
    }

    private static byte[][] tracks(byte[]... tracks) {
        return tracks;
    }

    private static Actor spawn(int x, int y) {
        // Positions are in pixels shifted left by 8, which is why the checks compare posX with
        // values such as 110 << 8.
        return GameWorld.spawnActor(x << 8, y << 8, 53, 0);
    }
}
