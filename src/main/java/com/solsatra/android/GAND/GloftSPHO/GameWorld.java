package com.solsatra.android.GAND.GloftSPHO;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * The game's world and its view: the level, the actors, the keys, the camera and the menu state
 * live in static members; the one instance is the content view that draws them.
 */
final class GameWorld extends View {
    /** Rows of the shipped data files, by their tag word (see the README). */
    private static final HashMap<String, ArrayList<int[]>> data = new HashMap<>();

    /** Time units of one frame; the loop runs one frame per FRAME_TIME milliseconds. */
    static final int FRAME_TIME = 62;
    private static final int DOUBLE_PRESS_FRAMES = 6;
    // J2ME key codes and the key bits they set
    private static final int[] KEY_CODES = { 50, 56, 52, 54, 49, 51, 55, 57, 53, -5, 48, 35, 42, -6, -7 };
    private static final int[] KEY_MASKS = { 1024, 2048, 4096, 8192, 2, 8, 128, 512, 32, 16384, 1, 524288, 256, 32768, 65536 };
    // Android key codes and the J2ME key codes they send
    private static final int[][] ANDROID_KEYS = { { KeyEvent.KEYCODE_DPAD_UP, 50 }, { KeyEvent.KEYCODE_DPAD_DOWN, 56 },
            { KeyEvent.KEYCODE_DPAD_LEFT, 52 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 54 }, { KeyEvent.KEYCODE_DPAD_CENTER, -5 },
            { KeyEvent.KEYCODE_STAR, 42 }, { KeyEvent.KEYCODE_POUND, 35 }, { KeyEvent.KEYCODE_SOFT_LEFT, -6 },
            { KeyEvent.KEYCODE_SOFT_RIGHT, -7 }, { KeyEvent.KEYCODE_BACK, -7 } };
    /** The view that the Activity shows. */
    static GameWorld instance;
    private static int keysHeld;
    private static int keysPressed;
    private static int keysDoublePressed;
    private static int lastPressMask;
    private static int lastPressFrame;

    /** Slots of the slot table (slotFlags, Actor.bounds). */
    private static final int SLOT_COUNT = 8;
    /** The actor whose slots bindActor saved into slotFlags (restoreSlots puts them back). */
    private static Actor slotOwner;
    // state kept for the renderer and the sound device (script commands set it)
    static int lastSound = -1;
    static int playingTrack = -1;
    static int trackLoops;
    static int levelTrack = -1;
    static int ambience;
    static int lighting;
    static int difficulty;
    static int cameraMode;
    static int objective = -1;
    static int messageId = -1;
    static int messageTimer;
    static int dialogId = -1;
    static int dialogSpeaker = -1;
    static int[] popup;
    static boolean letterbox;
    static boolean controlsVisible = true;
    static boolean fadeOn;
    static int fadeLevel;
    static int flashFrame = -1;
    static int idleTimeout;
    static int lastEvent = -1;
    static int lastEventValue;
    static int worldFlags;
    static int menuReturn;
    static boolean menuAnimated;
    static final int[][] options = new int[8][8];
    static final int[] counters = new int[32];
    static final HashSet<Integer> lockedItems = new HashSet<>();

    /** Layout 15 is screen 18's: its element 43 is the fire button, 40 the direction pad. */
    private static final int GAME_LAYOUT = 15;
    private static final int FIRE_ELEMENT = 43;
    private static final int PAD_ELEMENT = 40;

    static int actionCode;
    static boolean autoScroll;
    static boolean awaitingReply;
    static boolean bonusAvailable;
    static int[] bounds;
    static int camX;
    static int camY;
    static boolean closedFlag;
    static int currentCount;
    static int currentFrame;
    static ScriptPlayer currentScript;
    static int currentSprite;
    static boolean dialogActive;
    static int dragDirection;
    static boolean dragging;
    static int dragStartX;
    static int dragStartY;
    static int dragStartZ;
    static int dragState;
    static int entryCount;
    /** Flags of the current screen's list entries; the sign bit marks a locked entry (no touch box). */
    static int[] entryFlags = new int[0];
    static int eventParam;
    static boolean exitRequested;
    static boolean expanded;
    /** Screen 18's fire and pad zones (x, y, w, h), from the layout (see refreshLayout). */
    static int[] fireZone = new int[4];
    static boolean firstChoice;
    static boolean firstOptionSelected;
    static int[] frameSetKinds;
    static ActorState[] frameSets;
    static boolean freeMode;
    static boolean hasHover;
    static boolean hudHidden;
    /** Screen 8's list of items, one entry per item (row "slots" of layouts.txt); getItemCount says how many are held. */
    static int[] itemSlots = new int[0];
    static int lastPage;
    static int listScrollX;
    static boolean loading;
    static boolean lockInput;
    static int maxX;
    static int maxY;
    static int minX;
    static int minY;
    static int mode;
    static boolean needsRefresh;
    static boolean offerAvailable;
    static int offset;
    static boolean optionEnabled;
    static Effect overlayEffect;
    static boolean overlayMode;
    static int overlayScreen;
    static boolean overlayTouched;
    static int[] padZone = new int[4];
    static int pageIndex;
    static int pageSet;
    static int pageSetIndex;
    static int pageStart;
    static boolean pauseEnabled;
    static int pendingAction = -1;
    static int pendingIndex = -1;
    static int phase;
    static PlayerUnit player;
    static boolean replyReceived;
    static boolean saving;
    static int screenId;
    static int[] scriptIds;
    static byte[][][] scripts;
    static int scrollOffset;
    static int scrollPos;
    static int scrollRate;
    static int scrollSpeed;
    static int scrollStep;
    static int scrollX;
    static Actor secondary;
    static boolean secondaryMode;
    static boolean secondChoice;
    static Actor selectedActor;
    static int selectedIndex = -1;
    static int selectedItem;
    static int selectedOption = -1;
    static PlayerUnit selectedUnit;
    static int shakeX;
    static int shakeY;
    static boolean singleButton;
    static int slotCursor;
    static int[] slotFlags;
    static short[][][] spriteData;
    /** Step of the menu guide (isSpecialMode); -1 while no guide runs. */
    static int subState = -1;
    static int subSubState;
    static int tabIndex;
    static int timer;
    static boolean transitionPending;
    static boolean unlocked;
    static int viewOffsetX;
    static int viewOffsetY;
    static int visibleRows;
    static int waitCount;
    static boolean waitFlag;

    /** The actors in play (enemies, pickups, bombs ...), actors[0..actorCount). */
    static int actorCount;
    static Actor[] actors = new Actor[0];
    /** The actor that the player's shots aim at and the target hint marks (the player's focus). */
    static Actor aimTarget;
    static int cameraLock;
    static int cameraSpeed;
    /** The camera stays where panCamera put it (resetCamera lets it follow the player again). */
    static boolean cameraPanned;
    /** Where the player respawns, fixed point (row "checkpoint X Y" of level.txt). */
    static Point checkpoint;
    static int currentMenu;
    /** No health, ammo or gauge is lost while it is set. */
    static boolean infiniteMode;
    static boolean inventoryEnabled = true;
    static int levelId;
    /** Blocking rectangles [left, top, right, bottom] in fixed point, obstacles[0..obstacleCount). */
    static int obstacleCount;
    static int[][] obstacles = new int[0][];
    static boolean paused;
    static Object pendingEvent;
    /** The shots in flight (kind-2 actors), projectiles[0..projectileCount). */
    static int projectileCount;
    static Actor[] projectiles = new Actor[0];
    // the player's last weapon category, special mode, type and variant: saved as record 9
    static byte savedCategory;
    static byte savedSpecial;
    static int savedType;
    static int savedVariant;
    static boolean skillBlocked;
    /** Divisor of the player's movement while slowMotion is set. */
    static int slowFactor = 1;
    static boolean slowMotion;
    /** The part of the world in view [left, top, right, bottom], fixed point (refreshTargetHint). */
    static int[] viewRect = new int[4];
    /** The world [left, top, right, bottom] in whole units: the map's size. */
    static int[] worldBounds = new int[4];
    /** Side of a map cell in whole units. */
    private static final int CELL = 36;
    // the map: cells[row][column] is a tile code, the cell type | 0x80 when the cell is passable
    private static int[][] cells = new int[0][];
    private static int[] itemCounts = new int[0];
    private static final ArrayList<Object> dropQueue = new ArrayList<>();
    private static final Random randomSource = new Random();
    // ids given to actors made while playing; the level's own ids stay below
    private static final int FIRST_UID = 10000;
    private static int nextUid = FIRST_UID;
    // speed of the player's shots (fixed point per frame), from the selected weapon
    private static int shotSpeed;
    // indices of the "config" rows of tables.txt that the world reads
    private static final int CONFIG_INVULNERABLE = 0;
    private static final int CONFIG_SHIELD = 1;
    private static final int CONFIG_RANGE = 2;
    private static final int CONFIG_BLAST_RADIUS = 3;
    private static final int CONFIG_BLAST_DAMAGE = 4;
    private static final int CONFIG_DEMO = 5;
    private static final int CONFIG_HIT_FLASH = 6;
    private static final int CONFIG_WARNING_SOUND = 7;
    private static final int CONFIG_SLOW_FACTOR = 8;
    private static final int CONFIG_ENEMY_SHOT_SPEED = 9;
    // "startvalue" indices beyond the two PlayerUnit reads (0 slot, 1 special mode)
    private static final int START_RESERVE = 2;
    private static final int START_TYPE = 3;
    private static final int START_VARIANT = 4;
    // saved records: 8 the item counts, 9 the saved* values
    private static final int RECORD_ITEMS = 8;
    private static final int RECORD_SETTINGS = 9;
    // the first enemy shot type; lower values passed to spawnProjectile are the player's weapon faces
    private static final int FIRST_ENEMY_SHOT = 5;
    // the blast of special mode 0 hits with this hit type
    private static final int BLAST_HIT = 18;

    /** The game is over (set by gameOver(); the loop stops the actors and the screen shows it). */
    static boolean over;

    GameWorld(Context context) {
        super(context);
        // focusable in touch mode too, so that GameActivity's requestFocus gives it the keys
        setFocusableInTouchMode(true);
        instance = this;
        // a new game starts with no key held
        keysHeld = 0;
        keysPressed = 0;
        keysDoublePressed = 0;
    }

    private static int keyMask(int keyCode) {
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                return KEY_MASKS[i];
            }
        }
        return 0;
    }

    /** The J2ME key code of an Android key, or 0 for a key that the game does not use. */
    static int j2meKey(int androidKey) {
        if (androidKey >= KeyEvent.KEYCODE_0 && androidKey <= KeyEvent.KEYCODE_9) {
            return '0' + androidKey - KeyEvent.KEYCODE_0;
        }
        for (int[] pair : ANDROID_KEYS) {
            if (pair[0] == androidKey) {
                return pair[1];
            }
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int key = j2meKey(keyCode);
        if (key == 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (event.getRepeatCount() == 0) {
            pressButton(key);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int key = j2meKey(keyCode);
        if (key == 0) {
            return super.onKeyUp(keyCode, event);
        }
        releaseButton(key);
        return true;
    }

    /** Any of the mask's keys is held. */
    static boolean isKeyDown(int mask) {
        return (keysHeld & mask) != 0;
    }

    /** Any of the mask's keys was pressed in this frame. */
    static boolean isPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /** Any of the mask's keys was pressed a second time within a few frames, in this frame. */
    static boolean isKeyDoublePressed(int mask) {
        return (keysDoublePressed & mask) != 0;
    }

    /** Drops the mask's keys until they are pressed again. */
    static void clearKey(int mask) {
        keysHeld &= ~mask;
        keysPressed &= ~mask;
        keysDoublePressed &= ~mask;
    }

    /** An actor's own script and effect run with the actor, and are dropped when they end. */
    private static void tickAttached(Actor actor) {
        if (actor.script != null) {
            actor.script.tick(GLLib.frameTime);
            if (actor.script != null && actor.script.isFinished()) {
                actor.script = null;
            }
        }
        if (actor.overlayEffect != null) {
            actor.overlayEffect.update();
            if (!actor.overlayEffect.isRunning()) {
                actor.overlayEffect = null;
            }
        }
    }

    /** One frame of the game: input, script, actors, camera, then a redraw. */
    static void tick() {
        GLLib.frameCounter++;
        GLLib.frameTime = FRAME_TIME;
        if (timer > 0) {
            timer--;
        }
        TouchMenuController touch = TouchMenuController.getInstance(instance);
        // hidden controls take no touches: each frame drops them, as a cancelled gesture does
        if (!controlsVisible && screenId == 18) {
            touch.resetTouch();
            GLLib.resetPointers();
        }
        touch.update();
        if (currentScript != null) {
            currentScript.tick(GLLib.frameTime);
            if (currentScript.isFinished()) {
                currentScript = null;
            }
        }
        if (!over) {
            player.update(false);
            tickAttached(player);
            // backwards, so that an actor that leaves its list does not make the next one skip a frame
            for (int i = actorCount - 1; i >= 0; i--) {
                Actor actor = actors[i];
                actor.update(false);
                tickAttached(actor);
            }
            for (int i = projectileCount - 1; i >= 0; i--) {
                projectiles[i].update(false);
            }
        }
        if (overlayEffect != null) {
            overlayEffect.update();
            if (!overlayEffect.isRunning()) {
                overlayEffect = null;
            }
        }
        keysPressed = 0;
        keysDoublePressed = 0;
        // the camera follows the player, at most cameraSpeed a frame, unless it is locked, held by a
        // camera track, a pan or a camera mode other than 0
        if ((currentScript == null || !currentScript.isBlocking()) && cameraLock == 0 && cameraMode == 0 && !cameraPanned) {
            int x = clamp((player.posX >> 8) - 427 + shakeX, minX, maxX);
            int y = clamp((player.posY >> 8) - 240 + shakeY, minY, maxY);
            setCamera(camX + clamp(x - camX, -cameraSpeed, cameraSpeed), camY + clamp(y - camY, -cameraSpeed, cameraSpeed));
        }
        instance.invalidate();
    }

    /** Reads the shipped data files and builds the tables, the level, the sprites, the scripts and the layouts from them. */
    static void loadData(Resources res) throws IOException {
        data.clear();
        for (int id : new int[] { R.raw.tables, R.raw.level, R.raw.sprites, R.raw.scripts, R.raw.layouts }) {
            read(res, id);
        }
        loadTables();
        loadSprites();
        loadLevel();
        loadScripts();
        loadLayouts();
    }

    /** Each line is a tag word and whole numbers (decimal, or hex after 0x); '#' starts a comment. */
    private static void read(Resources res, int id) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(res.openRawResource(id), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null;) {
                int hash = line.indexOf('#');
                String[] words = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                int[] row = new int[words.length - 1];
                for (int i = 1; i < words.length; i++) {
                    row[i - 1] = Integer.decode(words[i]);
                }
                data.computeIfAbsent(words[0], k -> new ArrayList<>()).add(row);
            }
        }
    }

    /** Every row with this tag, in file order (empty when there is none). */
    static ArrayList<int[]> rows(String tag) {
        ArrayList<int[]> found = data.get(tag);
        return found != null ? found : new ArrayList<>();
    }

    /** The first row with this tag, or an empty row. */
    static int[] row(String tag) {
        ArrayList<int[]> found = rows(tag);
        return found.isEmpty() ? new int[0] : found.get(0);
    }

    /**
     * The numbers of tables.txt: the starting item counts ("inventory ITEM COUNT", or the saved
     * record 8), Config.invulnerableFrames, the slow-motion divisor and the saved type and
     * variant (record 9, else start values 3 and 4). The other rows are read where they are used.
     */
    private static void loadTables() {
        itemCounts = new int[0];
        for (int[] item : rows("inventory")) {
            addItem(item[0], item[1]);
        }
        int[] savedItems = readRecord(RECORD_ITEMS);
        if (savedItems != null) {
            itemCounts = savedItems;
        }
        Config.invulnerableFrames = getConfigValue(CONFIG_INVULNERABLE);
        slowFactor = Math.max(1, getConfigValue(CONFIG_SLOW_FACTOR));
        savedCategory = -1;
        savedSpecial = -1;
        savedType = getStartValue(START_TYPE);
        savedVariant = getStartValue(START_VARIANT);
        int[] settings = readRecord(RECORD_SETTINGS);
        if (settings != null && settings.length == 4) {
            savedCategory = (byte) settings[0];
            savedSpecial = (byte) settings[1];
            savedType = settings[2];
            savedVariant = settings[3];
        }
    }

    /** "set SET KIND" makes a frame set, "frame SET W H" adds a frame to it, "anim SET FIRST LAST FRAME TIME ..." gives animations. */
    private static void loadSprites() {
        ArrayList<int[]> sets = rows("set");
        int count = 0;
        for (int[] set : sets) {
            count = Math.max(count, set[0] + 1);
        }
        frameSets = new ActorState[count];
        frameSetKinds = new int[count];
        for (int[] set : sets) {
            frameSets[set[0]] = new ActorState();
            frameSetKinds[set[0]] = set[1];
        }
        for (int[] frame : rows("frame")) {
            frameSets[frame[0]].addFrame(frame[1], frame[2]);
        }
        for (int[] anim : rows("anim")) {
            frameSets[anim[0]].addAnims(anim[1], anim[2], Arrays.copyOfRange(anim, 3, anim.length));
        }
    }

    /**
     * The level of level.txt: "level ID FLAG DROPS", the "map" rows of tile codes (top to
     * bottom, 36-unit cells; the map's size gives worldBounds), "checkpoint X Y" and "obstacle L T R
     * B" in whole units, and one "actor" row per actor, the record that Actor.createActor takes.
     */
    private static void loadLevel() {
        int[] level = row("level");
        levelId = level.length > 0 ? level[0] : 0;
        cells = rows("map").toArray(new int[0][]);
        int columns = 0;
        for (int[] cellRow : cells) {
            columns = Math.max(columns, cellRow.length);
        }
        worldBounds = new int[] { 0, 0, columns * CELL, cells.length * CELL };
        int[] point = row("checkpoint");
        checkpoint = point.length >= 2 ? new Point(point[0] << 8, point[1] << 8) : null;
        ArrayList<int[]> rects = rows("obstacle");
        obstacles = new int[rects.size()][];
        for (obstacleCount = 0; obstacleCount < obstacles.length; obstacleCount++) {
            int[] rect = rects.get(obstacleCount);
            obstacles[obstacleCount] = new int[] { rect[0] << 8, rect[1] << 8, rect[2] << 8, rect[3] << 8 };
        }
        actors = new Actor[16];
        actorCount = 0;
        projectiles = new Actor[16];
        projectileCount = 0;
        nextUid = FIRST_UID;
        aimTarget = null;
        over = false;
        cameraLock = 0;
        dropQueue.clear();
        for (int[] record : rows("actor")) {
            short[] values = new short[record.length];
            for (int i = 0; i < record.length; i++) {
                values[i] = (short) record[i];
            }
            Actor.createActor(values[0], values);
        }
    }

    /**
     * Builds scriptIds/scripts from scripts.txt. "track SCRIPT TYPE ID" adds a track to script
     * SCRIPT (scripts are numbered in order of their first track); "cmd SCRIPT TRACK STEP CMD ARG..."
     * adds a command to that script's TRACK-th track, and consecutive rows of one track with the same
     * STEP form one keyframe. "object ID VALUE" makes a tracked object. Also sets the camera limits.
     */
    private static void loadScripts() {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<ArrayList<int[]>> tracks = new ArrayList<>();
        for (int[] row : rows("track")) {
            if (!ids.contains(row[0])) {
                ids.add(row[0]);
                tracks.add(new ArrayList<>());
            }
            tracks.get(ids.indexOf(row[0])).add(row);
        }
        scriptIds = new int[ids.size()];
        scripts = new byte[ids.size()][][];
        for (int s = 0; s < ids.size(); s++) {
            scriptIds[s] = ids.get(s);
            scripts[s] = new byte[tracks.get(s).size()][];
            for (int t = 0; t < scripts[s].length; t++) {
                int[] head = tracks.get(s).get(t);
                scripts[s][t] = buildTrack(head[1], head[2], ids.get(s), t);
            }
        }
        ArrayList<int[]> objectRows = rows("object");
        Actor.objects = new TrackedObject[objectRows.size()];
        for (int i = 0; i < objectRows.size(); i++) {
            Actor.objects[i] = new TrackedObject(objectRows.get(i)[0], objectRows.get(i)[1]);
        }
        int[] area = worldBounds != null ? worldBounds : new int[] { 0, 0, 854, 480 };
        minX = area[0];
        minY = area[1];
        maxX = Math.max(minX, area[2] - 854);
        maxY = Math.max(minY, area[3] - 480);
        bounds = new int[11];
        bounds[7] = minX;
        bounds[8] = maxX;
        bounds[9] = minY;
        bounds[10] = maxY;
        slotFlags = new int[SLOT_COUNT];
    }

    /**
     * One track in ScriptPlayer's layout: type byte, a spare byte, the 16-bit id, the keyframes
     * (16-bit step, command count, commands) and a 2-byte footer holding the first keyframe's
     * offset (4). Numbers are little-endian.
     */
    private static byte[] buildTrack(int type, int id, int scriptId, int trackNo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        out.write(0);
        writeWord(out, id);
        int countAt = -1;
        int step = -1;
        byte[] bytes;
        ByteArrayOutputStream frame = null;
        int count = 0;
        for (int[] row : rows("cmd")) {
            if (row[0] != scriptId || row[1] != trackNo) {
                continue;
            }
            if (frame == null || row[2] != step) {
                if (frame != null) {
                    bytes = frame.toByteArray();
                    bytes[countAt] = (byte) count;
                    out.write(bytes, 0, bytes.length);
                }
                frame = new ByteArrayOutputStream();
                step = row[2];
                writeWord(frame, step);
                countAt = frame.size();
                frame.write(0);
                count = 0;
            }
            writeCommand(frame, row[3], Arrays.copyOfRange(row, 4, row.length));
            count++;
        }
        if (frame != null) {
            bytes = frame.toByteArray();
            bytes[countAt] = (byte) count;
            out.write(bytes, 0, bytes.length);
        }
        writeWord(out, 4);
        return out.toByteArray();
    }

    /**
     * A command byte and its arguments as ScriptPlayer reads them: 16-bit words, except the 32-bit
     * flag masks of 23/24/43/44 and the single byte that is 102's second argument; commands from 100
     * up are padded to commandLength.
     */
    private static void writeCommand(ByteArrayOutputStream out, int command, int[] args) {
        out.write(command);
        int start = out.size();
        for (int i = 0; i < args.length; i++) {
            if (command == 23 || command == 24 || command == 43 || command == 44) {
                writeWord(out, args[i]);
                writeWord(out, args[i] >>> 16);
            } else if (command == 102 && i == 1) {
                out.write(args[i]);
            } else {
                writeWord(out, args[i]);
            }
        }
        while (command >= 100 && out.size() - start < commandLength(command)) {
            out.write(0);
        }
    }

    private static void writeWord(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * layouts.txt (touch): "el LAYOUT ELEMENT X Y SET FRAME [ANIM]" places one element centred on
     * (X, Y) with its frame set, frame and animation (the frame's number when no ANIM is given);
     * "els LAYOUT FIRST COUNT X Y DX DY SET FRAME" places COUNT elements, each DX, DY on from the one
     * before. spriteData[LAYOUT][ELEMENT] = { 0, 0, X, Y, 0, SET, FRAME, ANIM }.
     */
    private static void loadLayouts() {
        ArrayList<int[]> elements = new ArrayList<>();
        for (int[] el : rows("el")) {
            elements.add(new int[] { el[0], el[1], el[2], el[3], el[4], el[5], el.length > 6 ? el[6] : el[5] });
        }
        for (int[] run : rows("els")) {
            for (int k = 0; k < run[2]; k++) {
                elements.add(new int[] { run[0], run[1] + k, run[3] + k * run[5], run[4] + k * run[6], run[7], run[8], run[8] });
            }
        }
        int layouts = 0;
        for (int[] el : elements) {
            layouts = Math.max(layouts, el[0] + 1);
        }
        int[] sizes = new int[layouts];
        for (int[] el : elements) {
            sizes[el[0]] = Math.max(sizes[el[0]], el[1] + 1);
        }
        spriteData = new short[layouts][][];
        for (int i = 0; i < layouts; i++) {
            spriteData[i] = new short[sizes[i]][];
        }
        for (int[] el : elements) {
            spriteData[el[0]][el[1]] = new short[] { 0, 0, (short) el[2], (short) el[3], 0, (short) el[4], (short) el[5], (short) el[6] };
        }
        itemSlots = row("slots");
        refreshLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ShapeRenderer.draw(canvas);
    }

    /**
     * Hands a touch to GLLib's pointers (each pointer by its id) and to the TouchMenuController,
     * which follows pointer 0 only: state 0 down, 2 moved, 1 up, in the 854 x 480 layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        TouchMenuController touch = TouchMenuController.getInstance(instance);
        for (int i = 0; i < event.getPointerCount(); i++) {
            int x = toLayout(event.getX(i), getWidth(), 854);
            int y = toLayout(event.getY(i), getHeight(), 480);
            boolean acting = i == event.getActionIndex();
            int state = 2;
            if (action == MotionEvent.ACTION_CANCEL) {
                state = -1;
            } else if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_POINTER_DOWN && acting)) {
                state = 0;
            } else if (action == MotionEvent.ACTION_UP || (action == MotionEvent.ACTION_POINTER_UP && acting)) {
                state = 1;
            }
            GLLib.updatePointer(event.getPointerId(i), state, x, y);
            if (event.getPointerId(i) != 0) {
                continue;
            }
            if (state == -1) {
                touch.resetTouch();
            } else if (state != 2 || x != touch.touchX || y != touch.touchY) {
                touch.touchState = state;
                touch.touchX = x;
                touch.touchY = y;
            }
        }
        return true;
    }

    /** A view coordinate in the layout's units, scaled when the view has a size. */
    private static int toLayout(float value, int viewSize, int layoutSize) {
        return (int) (viewSize > 0 ? value * layoutSize / viewSize : value);
    }

    /**
     * The box (x, y, w, h) of a layout element: its animation's first frame centred on the element,
     * measured with frame set 20 when the element's set is of kind 20 (as the touch buttons are).
     */
    private static int[] elementRect(int layout, int element) {
        short[] el = spriteData[layout][element];
        ActorState set = frameSets[frameSetKinds[el[5]] == 20 ? 20 : el[5]];
        int frame = set.getFrameIndex(el[7], 0);
        int width = set.getWidth(frame);
        int height = set.getHeight(frame);
        return new int[] { el[2] - width / 2, el[3] - height / 2, width, height };
    }

    /** Screen 7 turns to page `page`; the page left (`previous`) is kept as lastPage. */
    static void applyPage(int previous, int page) {
        lastPage = previous;
        pageIndex = page;
    }

    /**
     * Script command 108: selects the actor, binds it to a link id (ids of 10000 and up in object
     * tracks then find it) and saves its slots (Actor.bounds) into slotFlags, to be put back by
     * restoreSlots when the cutscene ends.
     */
    static void bindActor(Actor actor, int linkId) {
        selectedActor = actor;
        actor.linkId = linkId;
        if (actor.bounds == null) {
            actor.bounds = new int[SLOT_COUNT];
        }
        System.arraycopy(actor.bounds, 0, slotFlags, 0, Math.min(actor.bounds.length, SLOT_COUNT));
        slotOwner = actor;
    }

    /** An item of tabs 0 and 1 can be used when the player holds at least one (its item count). */
    static boolean canUse(int item) {
        return getItemCount(item) > 0;
    }

    /** value limited to min..max (min wins when max < min). */
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Argument bytes of a script command from 100 up, as ScriptPlayer reads them (102: a word, a
     * byte and three words); commands it does not handle carry none.
     */
    static int commandLength(int command) {
        switch (command) {
        case 100:
        case 115:
            return 6;
        case 102:
            return 9;
        case 106:
        case 108:
        case 110:
        case 112:
            return 4;
        case 109:
        case 111:
        case 114:
        case 116:
            return 2;
        default:
            return 0;
        }
    }

    /** (px, py) lies in the box (x, y, w, h): left and top edges inside, right and bottom outside. */
    static boolean containsPoint(int x, int y, int w, int h, int px, int py) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /** Ends a screen transition: the fade clears and the game mode returns from 10. */
    static void endTransition() {
        transitionPending = false;
        fadeOn = false;
        if (mode == 10) {
            mode = 0;
        }
    }

    /** Cutscene mode (2): letterbox shown, input locked, the player held by the running script. */
    static void enterCutscene() {
        mode = 2;
        letterbox = true;
        lockInput = true;
        if (player != null) {
            player.scriptTarget = currentScript;
        }
    }

    static void exitCutscene() {
        mode = 0;
        letterbox = false;
        lockInput = false;
        if (player != null) {
            player.scriptTarget = null;
        }
    }

    /** The actor in play with this id (the level's ids, or a uid), else the player when it has it, or null. */
    static Actor findActorById(int id) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].id == id || actors[i].uid == id) {
                return actors[i];
            }
        }
        return player != null && player.id == id ? player : null;
    }

    /** The first actor in play of this kind, else the player (kind 0) when it is of it, or null. */
    static Actor findActorByKind(int kind) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].kind == kind) {
                return actors[i];
            }
        }
        return player != null && player.kind == kind ? player : null;
    }

    /** An actor or a shot made while playing (uids from 10000 up), or null. */
    static Actor findActorByUid(int uid) {
        Actor actor = findActorById(uid);
        for (int i = 0; actor == null && i < projectileCount; i++) {
            if (projectiles[i].id == uid) {
                actor = projectiles[i];
            }
        }
        return actor;
    }

    /** Fires the event packed in eventParam: id in the high 16 bits, value in the low 16. */
    static void fireEvent() {
        lastEvent = eventParam >>> 16;
        lastEventValue = eventParam & 0xFFFF;
    }

    /** Flashes the screen; the renderer shows the flash for a few frames after flashFrame. */
    static void flashScreen() {
        flashFrame = GLLib.frameCounter;
    }

    /** The frame of entry `index` of page set `pageSet` (FreemiumTables.spriteFrameIds, rows of 14); -1 past the table. */
    static int frameForIndex(int pageSet, int index) {
        int rowLength = 14;
        if (pageSet < 0 || index < 0 || index >= rowLength || (pageSet + 1) * rowLength > FreemiumTables.spriteFrameIds.length) {
            return -1;
        }
        return FreemiumTables.spriteFrameIds[pageSet * rowLength + index];
    }

    /** Options on page `page` of screen 31's tab `tab`: row "tab TAB OPTIONS..." of layouts.txt, one number per page. */
    static int getCountForPage(int tab, int page) {
        int[] pages = tabRow(tab);
        return page >= 0 && page + 1 < pages.length ? pages[page + 1] : 0;
    }

    /** Pages of screen 31's tab `tab`. */
    static int getCountForType(int tab) {
        return Math.max(0, tabRow(tab).length - 1);
    }

    private static int[] tabRow(int tab) {
        for (int[] pages : rows("tab")) {
            if (pages[0] == tab) {
                return pages;
            }
        }
        return new int[0];
    }

    /** Height of screen 13's extra panel (layout 9, element 8). */
    static int getPanelHeight() {
        return elementRect(9, 8)[3];
    }

    /** The centre x of a layout element (screen 31 tests its page cards against the visible strip by it). */
    static int getSlotWidth(int layout, int element) {
        return spriteData[layout][element][2];
    }

    /** The frame set shown for a kind: row "portraits SET..." of layouts.txt, by kind; -1 for none. */
    static int getSpriteForKind(int kind) {
        int[] sets = row("portraits");
        return kind >= 0 && kind < sets.length ? sets[kind] : -1;
    }

    /** The kind of a frame set (frameSetKinds); -1 for a set that does not exist. */
    static int getSpriteKind(int set) {
        return set >= 0 && set < frameSets.length && frameSets[set] != null ? frameSetKinds[set] : -1;
    }

    static void giveItem(int item) {
        addItem(item, 1);
    }

    static boolean hasPlayer() {
        return player != null;
    }

    static void hideLetterbox() {
        letterbox = false;
    }

    static void hideMessage() {
        messageId = -1;
        messageTimer = 0;
    }

    /** An item of tab 2 is available while no script has locked it (lockedItems). */
    static boolean isAvailable(int item) {
        return !lockedItems.contains(item);
    }

    /** The current touch (TouchMenuController's touchX, touchY) lies in the box (x, y, w, h). */
    static boolean isRectVisible(int x, int y, int w, int h) {
        TouchMenuController touch = TouchMenuController.getInstance(instance);
        return containsPoint(x, y, w, h, touch.touchX, touch.touchY);
    }

    /** The menu guide runs: subState holds its step. */
    static boolean isSpecialMode() {
        return subState >= 0;
    }

    static void lockItem(int item) {
        lockedItems.add(item);
    }

    /** Skipping a script began: its message, dialog, popup and camera shake are dismissed. */
    static void onScriptStart() {
        hideMessage();
        dialogId = -1;
        popup = null;
        shakeX = 0;
        shakeY = 0;
    }

    /** Centres the camera on fixed-point (x, y), within the camera limits; it stays there until resetCamera. */
    static void panCamera(int x, int y) {
        setCamera(clamp((x >> 8) - 427, minX, maxX), clamp((y >> 8) - 240, minY, maxY));
        cameraPanned = true;
    }

    /** Sound effects keep only the last one played (the device plays it). */
    static void playSound(int sound) {
        lastSound = sound;
    }

    static void playTrack(int track, int loops) {
        playingTrack = track;
        trackLoops = loops;
    }

    /** A script changed the actor's flags: its area is measured again, and it leaves play if it is now out of it (one asleep stays). */
    static void refreshActor(Actor actor) {
        actor.updateBox(0);
        if (Actor.isActive(actor) && actor.isAwake()) {
            removeActor(actor);
        }
    }

    /** How many of the selected item (screen 8) the player holds; 0 with nothing selected. */
    static int refreshCounts() {
        return selectedIndex >= 0 && selectedIndex < itemSlots.length ? getItemCount(selectedIndex) : 0;
    }

    /** Measures screen 18's fire and pad zones from their layout elements and frames. */
    static void refreshLayout() {
        fireZone = elementRect(GAME_LAYOUT, FIRE_ELEMENT);
        padZone = elementRect(GAME_LAYOUT, PAD_ELEMENT);
    }

    /** Takes an actor out of actors (order kept); the aim and the player's pendingTarget leave it. */
    static void removeActor(Actor actor) {
        actorCount = removeFrom(actors, actorCount, actor);
        if (aimTarget == actor) {
            aimTarget = null;
        }
        if (player != null && player.pendingTarget == actor) {
            player.pendingTarget = null;
        }
    }

    /** Takes a shot out of projectiles (order kept). */
    static void removeProjectile(Actor shot) {
        projectileCount = removeFrom(projectiles, projectileCount, shot);
    }

    /** Takes every one of this item from the player. */
    static void removeItem(int item) {
        addItem(item, -getItemCount(item));
    }

    /** Stops the music and the last sound. */
    static void resetAudio() {
        playingTrack = -1;
        lastSound = -1;
    }

    /** The camera returns to the player (centred, within its limits), unshaken, in mode 0. */
    static void resetCamera() {
        shakeX = 0;
        shakeY = 0;
        cameraMode = 0;
        if (player != null) {
            panCamera(player.posX, player.posY);
        }
        cameraPanned = false;
    }

    /** Drops screen 18's selection detail while its controls are held back. */
    static void resetDetail() {
        firstOptionSelected = false;
        currentSprite = -1;
        currentFrame = 0;
        currentCount = 0;
    }

    /** Puts the player back at the checkpoint (when one is set), stopped, with the camera on it. */
    static void resetLevel() {
        if (player != null && checkpoint != null) {
            player.posX = checkpoint.x;
            player.posY = checkpoint.y;
            player.velX = 0;
            player.velY = 0;
        }
        resetCamera();
    }

    /** Plays the level's track (setTrack) again. */
    static void restoreAudio() {
        if (levelTrack >= 0) {
            playTrack(levelTrack, 1);
        }
    }

    /** Puts the slots saved by bindActor back on that actor (stats[1] bit i marks slot i filled). */
    static void restoreSlots(int[] saved) {
        Actor actor = slotOwner;
        slotOwner = null;
        if (actor == null) {
            return;
        }
        for (int i = 0; i < Math.min(saved.length, actor.bounds.length); i++) {
            actor.bounds[i] = saved[i];
            if (saved[i] != 0) {
                actor.stats[1] |= 1 << i;
            } else {
                actor.stats[1] &= ~(1 << i);
            }
        }
    }

    static void setAmbience(int ambience) {
        GameWorld.ambience = ambience;
    }

    /** Moves the camera (top-left, whole units); callers clamp it. */
    static void setCamera(int x, int y) {
        camX = x;
        camY = y;
    }

    static void setCameraMode(int cameraMode) {
        GameWorld.cameraMode = cameraMode;
    }

    static void setControlsVisible(boolean visible) {
        controlsVisible = visible;
    }

    /** Starts the menu timer at `frames` (a tab or page change on screen 31); it counts down once a frame, showScreen clears it. */
    static void setCounter(int frames) {
        timer = frames;
    }

    /** Script counter index (0..31) takes value; other indexes are ignored. */
    static void setCounter(int index, int value) {
        if (index >= 0 && index < counters.length) {
            counters[index] = value;
        }
    }

    static void setDialogSpeaker(int speaker) {
        dialogSpeaker = speaker;
    }

    static void setDifficulty(int difficulty) {
        GameWorld.difficulty = difficulty;
    }

    /** Fades the screen out (on) or back in, to level. */
    static void setFade(boolean on, int level) {
        fadeOn = on;
        fadeLevel = level;
    }

    /** Sets or clears world flag bit flag (0..31) in worldFlags. */
    static void setFlag(int flag, boolean on) {
        if (on) {
            worldFlags |= 1 << flag;
        } else {
            worldFlags &= ~(1 << flag);
        }
    }

    /** Time (in time units) without input after which the game reacts. */
    static void setIdleTimeout(int time) {
        idleTimeout = time;
    }

    static void setLighting(int lighting) {
        GameWorld.lighting = lighting;
    }

    /** Time the current message stays; -1 keeps it until hideMessage. */
    static void setMessageTimer(int time) {
        messageTimer = time;
    }

    static void setObjective(int objective) {
        GameWorld.objective = objective;
    }

    /** Option index of group (both 0..7) takes value. */
    static void setOption(int group, int index, int value) {
        options[group][index] = value;
    }

    /** The player restarts at (x, y) in whole units (the checkpoint). */
    static void setSpawn(int x, int y) {
        checkpoint = new Point(x << 8, y << 8);
    }

    /**
     * Map cell number index (row * columns + column, counted from the top-left) takes a tile code
     * as in level.txt's map rows; an index outside the map changes nothing.
     */
    static void setTile(int index, int code) {
        int columns = cells.length > 0 ? cells[0].length : 0;
        if (columns > 0 && index >= 0 && index / columns < cells.length && index % columns < cells[index / columns].length) {
            cells[index / columns][index % columns] = code;
        }
    }

    /** The level's music track, -1 for none (restoreAudio plays it again). */
    static void setTrack(int track) {
        levelTrack = track;
    }

    static void showLetterbox() {
        letterbox = true;
    }

    static void showMessage(int message) {
        messageId = message;
    }

    /** A popup with three words (the renderer reads popup). */
    static void showPopup(int first, int second, int third) {
        popup = new int[] { first, second, third };
    }

    static void startDialog(int dialog) {
        dialogId = dialog;
    }

    /** A screen transition (mode 10) begins with a fade out; endTransition ends it. */
    static void startTransition() {
        mode = 10;
        setFade(true, 0);
    }

    /** The player's current position becomes the checkpoint. */
    static void triggerCheckpoint() {
        if (player != null) {
            checkpoint = new Point(player.posX, player.posY);
        }
    }

    /** Records an event (24 skip, 25 choice confirmed, command 114's value + 14). */
    static void triggerEvent(int event) {
        lastEvent = event;
        lastEventValue = 0;
    }

    static void unlockItem(int item) {
        lockedItems.remove(item);
    }

    /**
     * Screen 22's flags: an offer is shown while the game is not unlocked and an entry is still
     * locked; the bonus while the player holds none of some item.
     */
    static void updateFlags() {
        boolean locked = false;
        for (int flags : entryFlags) {
            locked |= flags < 0;
        }
        offerAvailable = !unlocked && locked;
        boolean empty = false;
        for (int item = 0; item < itemSlots.length; item++) {
            empty |= getItemCount(item) == 0;
        }
        bonusAvailable = empty;
    }

    /** Sends a key press, given as a J2ME key code. */
    void pressButton(int keyCode) {
        int mask = keyMask(keyCode);
        if (mask != 0 && (keysHeld & mask) == 0) {
            keysPressed |= mask;
            // a second press of the same key within DOUBLE_PRESS_FRAMES is a double press
            if (mask == lastPressMask && GLLib.frameCounter - lastPressFrame <= DOUBLE_PRESS_FRAMES) {
                keysDoublePressed |= mask;
            }
            lastPressMask = mask;
            lastPressFrame = GLLib.frameCounter;
        }
        keysHeld |= mask;
    }

    /** Sends the release of a key, given as a J2ME key code. */
    void releaseButton(int keyCode) {
        keysHeld &= ~keyMask(keyCode);
    }

    /** The actor's area (areaRect, refreshed here) overlaps the rectangle. */
    static boolean actorIntersects(Actor actor, int[] rect) {
        actor.updateBox(0);
        return !isEmpty(actor.areaRect) && intersects(actor.areaRect, rect);
    }

    /** Adds delta to the count of an item (-1 uses one); a count never drops below 0. */
    static void addItem(int item, int delta) {
        if (item >= itemCounts.length) {
            itemCounts = Arrays.copyOf(itemCounts, item + 1);
        }
        itemCounts[item] = Math.max(0, itemCounts[item] + delta);
    }

    /**
     * Equips the player for the level (initLevel): frame set 0 as its sprite when it has none,
     * and its max health from the "health" row of kind 0, healed full.
     */
    static void applyEquipment() {
        if (player.sprite == null) {
            player.sprite = new SpriteRenderer(frameSets[0], 0, 0);
        }
        player.stats[3] = lookup("health", 0, 0, 1);
        player.stats[4] = player.stats[3];
    }

    /** The boost item (11) was used up at the level start: the item counts are saved. */
    static void consumeBoost() {
        saveRecord(RECORD_ITEMS);
    }

    /** The point lies in the rectangle [left, top, right, bottom) (right and bottom edges excluded). */
    static boolean containsPoint(int x, int y, int[] rect) {
        return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3];
    }

    /** Distance in whole units between two fixed-point points. */
    static int distance(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (int) Math.sqrt(dx * dx + dy * dy) >> 8;
    }

    static int distanceBetween(Actor a, Actor b) {
        return distance(a.posX, a.posY, b.posX, b.posY);
    }

    static int dropQueueSize() {
        return dropQueue.size();
    }

    /** Adds a pickup type to the drop bag (see pollDropQueue). */
    static void enqueue(Object pickupType) {
        dropQueue.add(pickupType);
    }

    /** Makes the actor blink for a number of frames (its stats[37] counter, as PlayerUnit.setBlink). */
    static void flashActor(Actor actor, int frames) {
        actor.stats[37] = frames;
    }

    /** The player is dead with no revive left: the game ends (over). */
    static void gameOver() {
        over = true;
    }

    /** The first row of the tag whose column keyColumn holds key, or null. */
    private static int[] find(String tag, int keyColumn, int key) {
        for (int[] found : rows(tag)) {
            if (keyColumn < found.length && found[keyColumn] == key) {
                return found;
            }
        }
        return null;
    }

    /** A column of the row found as in find, or 0 when there is none. */
    private static int lookup(String tag, int keyColumn, int key, int column) {
        int[] found = find(tag, keyColumn, key);
        return found != null && column < found.length ? found[column] : 0;
    }

    /** Position of the row found as in find among the tag's rows, or -1. */
    private static int indexOf(String tag, int keyColumn, int key) {
        return rows(tag).indexOf(find(tag, keyColumn, key));
    }

    /** The "armour TYPE REDUCTION" row of a player type, or -1 when the type has none. */
    static int getArmorEntry(int type) {
        return indexOf("armour", 0, type);
    }

    /** Percent of damage that an armour entry takes away (0 for none). */
    static int getArmorReduction(int entry) {
        return entry < 0 ? 0 : rows("armour").get(entry)[1];
    }

    /** The tile code of a map cell; cells off the map are walls (0). */
    private static int cellCode(int column, int row) {
        if (row < 0 || row >= cells.length || column < 0 || column >= cells[row].length) {
            return 0;
        }
        return cells[row][column];
    }

    /** Flags of a 36-unit cell, its code without the type: 0x80 set means passable. */
    static int getCellFlags(int column, int row) {
        return cellCode(column, row) & ~0x7F;
    }

    /** Type of a 36-unit cell: 0 wall, 1 lower ground, 12 upper ground, 13 both layers. */
    static int getCellType(int column, int row) {
        return cellCode(column, row) & 0x7F;
    }

    /** A "config INDEX VALUE" row of tables.txt, 0 when missing. */
    static int getConfigValue(int index) {
        return lookup("config", 0, index, 1);
    }

    static int getItemCount(int item) {
        return item >= 0 && item < itemCounts.length ? itemCounts[item] : 0;
    }

    /** First flag of the "level ID FLAG DROPS" row; 1 lets melee hit every actor of a matching kind. */
    static int getLevelFlag(int level) {
        return lookup("level", 0, level, 1);
    }

    // "heal ITEM PERCENT SHIELD": potions 0-3 and revives 4-6 heal a percent of max health and
    // start a shield (cooldownB) of some frames
    private static int healPercent(int item) {
        return lookup("heal", 0, item, 1);
    }

    private static int healShield(int item) {
        return lookup("heal", 0, item, 2);
    }

    static int getPotionHealFull() {
        return healPercent(3);
    }

    static int getPotionHealLarge() {
        return healPercent(2);
    }

    static int getPotionHealMedium() {
        return healPercent(1);
    }

    static int getPotionHealSmall() {
        return healPercent(0);
    }

    static int getPotionShieldFull() {
        return healShield(3);
    }

    static int getRangeBonus() {
        return getConfigValue(CONFIG_RANGE);
    }

    static int getReviveHealLarge() {
        return healPercent(6);
    }

    static int getReviveHealMedium() {
        return healPercent(5);
    }

    static int getReviveHealSmall() {
        return healPercent(4);
    }

    static int getReviveShieldLarge() {
        return healShield(6);
    }

    static int getReviveShieldMedium() {
        return healShield(5);
    }

    static int getReviveShieldSmall() {
        return healShield(4);
    }

    static int getShieldAmount() {
        return getConfigValue(CONFIG_SHIELD);
    }

    static int getStartingReserve() {
        return getStartValue(START_RESERVE);
    }

    /** A "startvalue INDEX VALUE" row: 0 start slot type, 1 special mode, 2 reserve, 3 type, 4 variant. */
    static int getStartValue(int index) {
        return lookup("startvalue", 0, index, 1);
    }

    /** Tile code at a whole-unit point: the code of the cell holding it. */
    static int getTileCode(int x, int y) {
        return cellCode(Math.floorDiv(x, CELL), Math.floorDiv(y, CELL));
    }

    static int getTileFlags(int x, int y) {
        return getTileCode(x, y) & ~0x7F;
    }

    static int getTileType(int x, int y) {
        return getTileCode(x, y) & 0x7F;
    }

    // "typebonus TYPE VALUE": a percent for types 1-3, a regeneration amount for type 4
    static int getTypeFourBonus() {
        return lookup("typebonus", 0, 4, 1);
    }

    static int getTypeOneBonus() {
        return lookup("typebonus", 0, 1, 1);
    }

    static int getTypeThreeBonus() {
        return lookup("typebonus", 0, 3, 1);
    }

    static int getTypeTwoBonus() {
        return lookup("typebonus", 0, 2, 1);
    }

    /** Level of an upgrade ("upgrade ID LEVEL"), at most max. */
    static int getUpgradeLevel(int upgrade, int max) {
        return Math.min(lookup("upgrade", 0, upgrade, 1), max);
    }

    // "weapon TYPE ID CATEGORY DAMAGE GAUGE DRAIN SPEED", one row per slot type: an entry is the
    // row's position, looked up by slot type; damage and gauge are looked up by weapon id
    static int getWeaponCategory(int entry) {
        return entry < 0 ? -1 : rows("weapon").get(entry)[2];
    }

    static int getWeaponDamage(int weaponId) {
        return lookup("weapon", 1, weaponId, 3);
    }

    static int getWeaponDrain(int entry) {
        return entry < 0 ? 0 : rows("weapon").get(entry)[5];
    }

    /** The weapon row of a slot type, or -1 (no weapon, slot type -1). */
    static int getWeaponEntry(int slotType) {
        return indexOf("weapon", 0, slotType);
    }

    static int getWeaponGauge(int weaponId) {
        return lookup("weapon", 1, weaponId, 4);
    }

    static int getWeaponId(int slotType) {
        int[] weapon = find("weapon", 0, slotType);
        return weapon != null ? weapon[1] : -1;
    }

    /** Empties the drop bag before count pickups are put in. */
    static void initDropQueue(int count) {
        dropQueue.clear();
        dropQueue.ensureCapacity(count);
    }

    /** Two rectangles [left, top, right, bottom) overlap. */
    static boolean intersects(int[] a, int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /** Demo mode (config row): the player loses nothing and nothing is saved. */
    static boolean isDemoMode() {
        return getConfigValue(CONFIG_DEMO) != 0;
    }

    /** The level lets the player drop items (DROPS of its "level" row). */
    static boolean isDropEnabled() {
        return lookup("level", 0, levelId, 2) != 0;
    }

    /** A missing rectangle or one with no area. */
    static boolean isEmpty(int[] rect) {
        return rect == null || rect[2] <= rect[0] || rect[3] <= rect[1];
    }

    /** A value of the game's numeric table: the "config" rows. */
    static int lookupTableValue(int index) {
        return getConfigValue(index);
    }

    /** The player fell: the aim goes, and the held move and fire keys are dropped. */
    static void onPlayerDeath() {
        aimTarget = null;
        clearKey(16010 | 16416);
    }

    /** The player took a hit: it flashes (stats[38], read by isBlinkingB) for the configured frames. */
    static void onPlayerHit() {
        player.stats[38] = getConfigValue(CONFIG_HIT_FLASH);
    }

    /** Every 10 frames while the player's morale runs down: the warning sound. */
    static void onTimerTick() {
        playSound(getConfigValue(CONFIG_WARNING_SOUND));
    }

    /** Takes one pickup type out of the drop bag, chosen at random. */
    static Object pollDropQueue() {
        return dropQueue.remove(random(0, dropQueue.size() - 1));
    }

    /** Before a shot: it aims at the player's focus. */
    static void prepareShot() {
        aimTarget = player.focusTarget;
    }

    /** A random number from min to max, both included. */
    static int random(int min, int max) {
        return min + randomSource.nextInt(max - min + 1);
    }

    /** The rectangle cleared for updateBox to fill, or a new one when the actor has none. */
    static int[] refreshRect(int[] rect) {
        if (rect == null || rect.length < 4) {
            return new int[4];
        }
        Arrays.fill(rect, 0);
        return rect;
    }

    /**
     * The target hint marks aimTarget, the player's focus, within the view: both are brought up
     * to date (viewRect in fixed point from the camera).
     */
    static void refreshTargetHint() {
        aimTarget = player.focusTarget;
        viewRect[0] = camX << 8;
        viewRect[1] = camY << 8;
        viewRect[2] = camX + 854 << 8;
        viewRect[3] = camY + 480 << 8;
    }

    /**
     * Saves a record in the app's preferences (not in demo mode): 8 the item counts, 9 the saved
     * weapon category, special mode, type and variant.
     */
    static void saveRecord(int record) {
        Activity activity = ActivityProvider.getActivity();
        if (activity == null || isDemoMode()) {
            return;
        }
        int[] values = record == RECORD_SETTINGS ? new int[] { savedCategory, savedSpecial, savedType, savedVariant }
                : itemCounts;
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            text.append(value).append(' ');
        }
        activity.getSharedPreferences("records", Context.MODE_PRIVATE).edit()
                .putString("record" + record, text.toString().trim()).apply();
    }

    /** A saved record's values, or null when there is none. */
    private static int[] readRecord(int record) {
        Activity activity = ActivityProvider.getActivity();
        SharedPreferences saved = activity != null ? activity.getSharedPreferences("records", Context.MODE_PRIVATE) : null;
        String text = saved != null ? saved.getString("record" + record, null) : null;
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] words = text.split(" ");
        int[] values = new int[words.length];
        for (int i = 0; i < words.length; i++) {
            values[i] = Integer.parseInt(words[i]);
        }
        return values;
    }

    /** The weapon of the slot changed: its row gives the speed of the player's shots. */
    static void selectWeapon(int entry) {
        shotSpeed = entry < 0 ? 0 : rows("weapon").get(entry)[6];
    }

    /**
     * Makes screen `screen` current with no dialog, timer or selection; its row "screen ID ROWS
     * FLAG..." of layouts.txt gives the visible list rows and the flags of its list entries.
     */
    static void showScreen(int screen) {
        screenId = screen;
        dialogActive = false;
        timer = 0;
        selectedIndex = -1;
        selectedOption = -1;
        pendingAction = -1;
        pendingIndex = -1;
        firstChoice = false;
        secondChoice = false;
        firstOptionSelected = false;
        visibleRows = 0;
        entryFlags = new int[0];
        for (int[] found : rows("screen")) {
            if (found[0] == screen) {
                visibleRows = found[1];
                entryFlags = Arrays.copyOfRange(found, 2, found.length);
            }
        }
        entryCount = entryFlags.length;
    }

    /** The frame set made for a kind ("set SET KIND" of sprites.txt), or null when none is. */
    private static ActorState frameSetOf(int kind) {
        for (int set = 0; set < frameSets.length; set++) {
            if (frameSets[set] != null && frameSetKinds[set] == kind) {
                return frameSets[set];
            }
        }
        return null;
    }

    /** The list with the actor put at position count, grown when full. */
    private static Actor[] append(Actor[] list, int count, Actor actor) {
        if (count >= list.length) {
            list = Arrays.copyOf(list, Math.max(16, list.length * 2));
        }
        list[count] = actor;
        return list;
    }

    /** Takes the actor out of list[0..count), keeping the order; returns the new count. */
    private static int removeFrom(Actor[] list, int count, Actor actor) {
        for (int i = 0; i < count; i++) {
            if (list[i] == actor) {
                System.arraycopy(list, i + 1, list, i, count - i - 1);
                list[count - 1] = null;
                return count - 1;
            }
        }
        return count;
    }

    /**
     * Puts a new actor of a kind into play at fixed-point (x, y): subtype in stats[0], max health
     * and health from the kind's "health" row, the kind's frame set, a new uid, in actors, active
     * and enabled.
     */
    static Actor spawnActor(int x, int y, int kind, int subtype) {
        Actor actor = new Actor();
        actor.kind = kind;
        actor.posX = x;
        actor.posY = y;
        actor.stats[0] = subtype;
        actor.stats[3] = lookup("health", 0, kind, 1);
        actor.stats[4] = actor.stats[3];
        actor.sprite = new SpriteRenderer(frameSetOf(kind), 0, 0);
        actor.id = actor.uid = nextUid++;
        actor.isActive = true;
        actor.enabled = true;
        actors = append(actors, actorCount++, actor);
        return actor;
    }

    /**
     * Fires a shot (a kind-2 actor, in projectiles) from fixed-point (x, y) along a 256-step angle.
     * look is the player's weapon face (0, or 3 for group F), which makes a type-1 shot, or an
     * enemy shot type (5 and up). Enemy shots (that type, or a shot at the player) fly at the
     * enemies' shot speed, the player's at the selected weapon's. The shooter's point (fromX,
     * fromY) goes in stats[5]/stats[6], the damage in stats[1]. A shot not fired standing starts
     * one step further, ahead of its moving shooter. The caller sets owner.
     */
    static Actor spawnProjectile(int look, int angle, int x, int y, int damage, int fromX, int fromY,
            boolean standing, int flags, Actor target) {
        boolean enemyShot = look >= FIRST_ENEMY_SHOT || target != null && target == player;
        int speed = enemyShot ? getConfigValue(CONFIG_ENEMY_SHOT_SPEED) : shotSpeed;
        Actor shot = new Actor();
        shot.kind = 2;
        shot.stats[0] = look >= FIRST_ENEMY_SHOT ? look : 1;
        shot.stats[1] = damage;
        shot.stats[5] = fromX;
        shot.stats[6] = fromY;
        shot.velX = GLLib.toWhole(GLLib.cos(angle) * speed);
        shot.velY = GLLib.toWhole(GLLib.sin(angle) * speed);
        shot.posX = standing ? x : x + shot.velX;
        shot.posY = standing ? y : y + shot.velY;
        shot.flags = flags;
        shot.target = target;
        shot.sprite = new SpriteRenderer(frameSetOf(2), 0, 0);
        shot.id = nextUid++;
        projectiles = append(projectiles, projectileCount++, shot);
        return shot;
    }

    /** Opens menu (currentMenu); back is the menu to return to, animated whether it slides in. */
    static void switchMenu(int menu, int back, boolean animated) {
        currentMenu = menu;
        menuReturn = back;
        menuAnimated = animated;
    }

    /** A fixed-point world x as an x on the screen (whole units from the camera). */
    static int toScreenX(int x) {
        return (x >> 8) - camX;
    }

    static int toScreenY(int y) {
        return (y >> 8) - camY;
    }

    /**
     * The blast of special mode 0 at a fixed-point point: every enemy in play within the
     * configured radius takes the configured damage through its kind's damage call.
     */
    static void triggerBlast(int x, int y) {
        int radius = getConfigValue(CONFIG_BLAST_RADIUS);
        int amount = getConfigValue(CONFIG_BLAST_DAMAGE);
        // backwards, as an enemy taken out of play leaves the list
        for (int i = actorCount - 1; i >= 0; i--) {
            Actor actor = actors[i];
            if (i < actorCount && !Actor.isActive(actor) && distance(actor.posX, actor.posY, x, y) <= radius) {
                switch (actor.kind) {
                case 1:
                    actor.placeAt(amount, BLAST_HIT, -1);
                    break;
                case 12:
                    if (actor.canEnter()) {
                        actor.takeDamage(amount, -1);
                    }
                    break;
                case 22:
                    actor.applyHit(amount, BLAST_HIT, true);
                    break;
                case 41:
                    actor.tryAttack(amount, BLAST_HIT, true);
                    break;
                case 39:
                    actor.hitDamage(0, 0, amount, BLAST_HIT, -1);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
