package com.solsatra.android.GAND.GloftSPHO;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

    GameWorld(Context context) {
        super(context);
        setFocusable(true);
        instance = this;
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

    /** One frame of the game: input, script, actors, camera, then a redraw. */
    static void tick() {
        GLLib.cB++;
        GLLib.cy = FRAME_TIME;
        TouchMenuController.getInstance(instance).update();
        if (currentScript != null) {
            currentScript.tick(GLLib.cy);
            if (currentScript.isFinished()) {
                currentScript = null;
            }
        }
        if (!over) {
            player.update(false);
            // backwards, so that an actor that leaves its list does not make the next one skip a frame
            for (int i = actorCount - 1; i >= 0; i--) {
                actors[i].update(false);
            }
            for (int i = projectileCount - 1; i >= 0; i--) {
                projectiles[i].update(false);
            }
        }
        keysPressed = 0;
        keysDoublePressed = 0;
        if (currentScript == null || !currentScript.isBlocking()) {
            camX = Math.max(worldBounds[0], Math.min(worldBounds[2] - 854, (player.posX >> 8) - 427));
            camY = Math.max(worldBounds[1], Math.min(worldBounds[3] - 480, (player.posY >> 8) - 240));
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

    private static void loadTables() {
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

    private static void loadLevel() {
    }

    private static void loadScripts() {
    }

    private static void loadLayouts() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ShapeRenderer.draw(canvas);
    }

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
    static int[] entryFlags;
    static int eventParam;
    static boolean exitRequested;
    static boolean expanded;
    static int[] fireZone;
    static boolean firstChoice;
    static boolean firstOptionSelected;
    static int[] frameSetKinds;
    static ActorState[] frameSets;
    static boolean freeMode;
    static boolean hasHover;
    static boolean hudHidden;
    static int[] itemSlots;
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
    static int[] padZone;
    static int pageIndex;
    static int pageSet;
    static int pageSetIndex;
    static int pageStart;
    static boolean pauseEnabled;
    static int pendingAction;
    static int pendingIndex;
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
    static int selectedIndex;
    static int selectedItem;
    static int selectedOption;
    static PlayerUnit selectedUnit;
    static int shakeX;
    static int shakeY;
    static boolean singleButton;
    static int slotCursor;
    static int[] slotFlags;
    static short[][][] spriteData;
    static int subState;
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
    static void applyPage(int a0, int a1) {  }
    static void bindActor(Actor a0, int a1) {  }
    static boolean canUse(int a0) { return false; }
    static int clamp(int a0, int a1, int a2) { return 0; }
    static int commandLength(int a0) { return 0; }
    static boolean containsPoint(int a0, int a1, int a2, int a3, int a4, int a5) { return false; }
    static void endTransition() {  }
    static void enterCutscene() {  }
    static void exitCutscene() {  }
    static Actor findActorById(int a0) { return null; }
    static Actor findActorByKind(int a0) { return null; }
    static Actor findActorByUid(int a0) { return null; }
    static void fireEvent() {  }
    static void flashScreen() {  }
    static int frameForIndex(int a0, int a1) { return 0; }
    static int getCountForPage(int a0, int a1) { return 0; }
    static int getCountForType(int a0) { return 0; }
    static int getPanelHeight() { return 0; }
    static int getSlotWidth(int a0, int a1) { return 0; }
    static int getSpriteForKind(int a0) { return 0; }
    static int getSpriteKind(int a0) { return 0; }
    static void giveItem(int a0) {  }
    static boolean hasPlayer() { return false; }
    static void hideLetterbox() {  }
    static void hideMessage() {  }
    static boolean isAvailable(int a0) { return false; }
    static boolean isRectVisible(int a0, int a1, int a2, int a3) { return false; }
    static boolean isSpecialMode() { return false; }
    static void lockItem(int a0) {  }
    static void onScriptStart() {  }
    static void panCamera(int a0, int a1) {  }
    static void playSound(int a0) {  }
    static void playTrack(int a0, int a1) {  }
    static void refreshActor(Actor a0) {  }
    static int refreshCounts() { return 0; }
    static void refreshLayout() {  }
    static void removeActor(Actor a0) {  }
    static void removeItem(int a0) {  }
    static void resetAudio() {  }
    static void resetCamera() {  }
    static void resetDetail() {  }
    static void resetLevel() {  }
    static void restoreAudio() {  }
    static void restoreSlots(int[] a0) {  }
    static void setAmbience(int a0) {  }
    static void setCamera(int a0, int a1) {  }
    static void setCameraMode(int a0) {  }
    static void setControlsVisible(boolean a0) {  }
    static void setCounter(int a0) {  }
    static void setCounter(int a0, int a1) {  }
    static void setDialogSpeaker(int a0) {  }
    static void setDifficulty(int a0) {  }
    static void setFade(boolean a0, int a1) {  }
    static void setFlag(int a0, boolean a1) {  }
    static void setIdleTimeout(int a0) {  }
    static void setLighting(int a0) {  }
    static void setMessageTimer(int a0) {  }
    static void setObjective(int a0) {  }
    static void setOption(int a0, int a1, int a2) {  }
    static void setSpawn(int a0, int a1) {  }
    static void setTile(int a0, int a1) {  }
    static void setTrack(int a0) {  }
    static void showLetterbox() {  }
    static void showMessage(int a0) {  }
    static void showPopup(int a0, int a1, int a2) {  }
    static void startDialog(int a0) {  }
    static void startTransition() {  }
    static void triggerCheckpoint() {  }
    static void triggerEvent(int a0) {  }
    static void unlockItem(int a0) {  }
    static void updateFlags() {  }
    /** Sends a key press, given as a J2ME key code. */
    void pressButton(int keyCode) {
        int mask = keyMask(keyCode);
        if ((keysHeld & mask) == 0) {
            keysPressed |= mask;
            // a second press of the same key within DOUBLE_PRESS_FRAMES is a double press
            if (mask == lastPressMask && GLLib.cB - lastPressFrame <= DOUBLE_PRESS_FRAMES) {
                keysDoublePressed |= mask;
            }
            lastPressMask = mask;
            lastPressFrame = GLLib.cB;
        }
        keysHeld |= mask;
    }

    /** Sends the release of a key, given as a J2ME key code. */
    void releaseButton(int keyCode) {
        keysHeld &= ~keyMask(keyCode);
    }
    /** The actors in play (enemies, pickups, bombs ...), actors[0..actorCount). */
    static int actorCount;
    static Actor[] actors = new Actor[0];
    /** The actor that the player's shots aim at and the target hint marks (the player's focus). */
    static Actor aimTarget;
    static int cameraLock;
    static int cameraSpeed;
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
    /** The game is over (set by gameOver(); the loop stops the actors and the screen shows it). */
    static boolean over;
    static void gameOver() {  }
    static int getArmorEntry(int a0) { return 0; }
    static int getArmorReduction(int a0) { return 0; }
    static int getCellFlags(int a0, int a1) { return 0; }
    static int getCellType(int a0, int a1) { return 0; }
    static int getConfigValue(int a0) { return 0; }
    static int getItemCount(int a0) { return 0; }
    static int getLevelFlag(int a0) { return 0; }
    static int getPotionHealFull() { return 0; }
    static int getPotionHealLarge() { return 0; }
    static int getPotionHealMedium() { return 0; }
    static int getPotionHealSmall() { return 0; }
    static int getPotionShieldFull() { return 0; }
    static int getRangeBonus() { return 0; }
    static int getReviveHealLarge() { return 0; }
    static int getReviveHealMedium() { return 0; }
    static int getReviveHealSmall() { return 0; }
    static int getReviveShieldLarge() { return 0; }
    static int getReviveShieldMedium() { return 0; }
    static int getReviveShieldSmall() { return 0; }
    static int getShieldAmount() { return 0; }
    static int getStartingReserve() { return 0; }
    static int getStartValue(int a0) { return 0; }
    static int getTileCode(int a0, int a1) { return 0; }
    static int getTileFlags(int a0, int a1) { return 0; }
    static int getTileType(int a0, int a1) { return 0; }
    static int getTypeFourBonus() { return 0; }
    static int getTypeOneBonus() { return 0; }
    static int getTypeThreeBonus() { return 0; }
    static int getTypeTwoBonus() { return 0; }
    static int getUpgradeLevel(int a0, int a1) { return 0; }
    static int getWeaponCategory(int a0) { return 0; }
    static int getWeaponDamage(int a0) { return 0; }
    static int getWeaponDrain(int a0) { return 0; }
    static int getWeaponEntry(int a0) { return 0; }
    static int getWeaponGauge(int a0) { return 0; }
    static int getWeaponId(int a0) { return 0; }
    static void initDropQueue(int a0) {  }
    static boolean intersects(int[] a0, int[] a1) { return false; }
    static boolean isDemoMode() { return false; }
    static boolean isDropEnabled() { return false; }
    static boolean isEmpty(int[] a0) { return false; }
    static int lookupTableValue(int a0) { return 0; }
    static void onPlayerDeath() {  }
    static void onPlayerHit() {  }
    static void onTimerTick() {  }
    static Object pollDropQueue() { return null; }
    static void prepareShot() {  }
    static int random(int a0, int a1) { return 0; }
    static int[] refreshRect(int[] a0) { return null; }
    static void refreshTargetHint() {  }
    static void saveRecord(int a0) {  }
    static void selectWeapon(int a0) {  }
    static void showScreen(int a0) {  }
    static Actor spawnActor(int a0, int a1, int a2, int a3) { return null; }
    static Actor spawnProjectile(int a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7, int a8, Actor a9) { return null; }
    static void switchMenu(int a0, int a1, boolean a2) {  }
    static int toScreenX(int a0) { return 0; }
    static int toScreenY(int a0) { return 0; }
    static void triggerBlast(int a0, int a1) {  }
}
