package com.solsatra.android.GAND.GloftSPHO;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The game's world and its view: the level, the actors, the keys, the camera and the menu state
 * live in static members; the one instance is the content view that draws them.
 */
final class GameWorld extends View {
    /** Rows of the shipped data files, by their tag word (see the README). */
    private static final HashMap<String, ArrayList<int[]>> data = new HashMap<>();

    GameWorld(Context context) {
        super(context);
        setFocusable(true);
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
    static boolean isPressed(int a0) { return false; }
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
    void pressButton(int a0) {  }
    void releaseButton(int a0) {  }
    static int actorCount;
    static Actor[] actors;
    static Actor aimTarget;
    static int cameraLock;
    static int cameraSpeed;
    static Point checkpoint;
    static int currentMenu;
    static boolean infiniteMode;
    static boolean inventoryEnabled;
    static int levelId;
    static int obstacleCount;
    static int[][] obstacles;
    static boolean paused;
    static Object pendingEvent;
    static int projectileCount;
    static Actor[] projectiles;
    static byte savedCategory;
    static byte savedSpecial;
    static int savedType;
    static int savedVariant;
    static boolean skillBlocked;
    static int slowFactor;
    static boolean slowMotion;
    static int[] viewRect;
    static int[] worldBounds;
    static boolean actorIntersects(Actor a0, int[] a1) { return false; }
    static void addItem(int a0, int a1) {  }
    static void applyEquipment() {  }
    static void clearKey(int a0) {  }
    static void consumeBoost() {  }
    static boolean containsPoint(int a0, int a1, int[] a2) { return false; }
    static int distance(int a0, int a1, int a2, int a3) { return 0; }
    static int distanceBetween(Actor a0, Actor a1) { return 0; }
    static int dropQueueSize() { return 0; }
    static void enqueue(Object a0) {  }
    static void flashActor(Actor a0, int a1) {  }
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
    static boolean isKeyDoublePressed(int a0) { return false; }
    static boolean isKeyDown(int a0) { return false; }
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
