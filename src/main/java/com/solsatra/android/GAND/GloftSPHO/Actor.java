package com.solsatra.android.GAND.GloftSPHO;

import android.graphics.Point;

class Actor {
    Actor() {
    }
    static int anchorX;
    static int anchorY;
    static int clockOffset;
    static int cooldown2;
    static int idleTimer;
    static TrackedObject[] objects;
    int altitude;
    SpriteRenderer animLayer2;
    SpriteRenderer animLayer3;
    SpriteRenderer animLayer4;
    int[] areaRect;
    Actor attachedB;
    Effect attachedEffect;
    int[] bounds;
    int[] bounds2;
    int busyTime;
    Actor child;
    int[] collisionRect;
    int cooldown3;
    ScriptPlayer effect;
    Effect effect2;
    boolean enabled;
    int flags;
    int[] hitBox;
    boolean isActive;
    int[] keyBindings;
    int kind;
    Actor owner;
    int pendingVelX;
    int pendingVelY;
    int posX;
    int posY;
    int prevState;
    int screenX;
    int screenY;
    Object scriptTarget;
    SpriteRenderer sprite;
    int state;
    int[] stats;
    int subFrame;
    Actor target;
    Point targetNode;
    int velX;
    int velY;
    static int angleFromDirection(int a0) { return 0; }
    static boolean canInteract(Actor a0, Actor a1) { return false; }
    static int clearFlags(int a0, int a1) { return 0; }
    static void clearSnapshot() {  }
    static int combineFlags(int a0, int a1) { return 0; }
    static Actor createActor(int a0, short[] a1) { return null; }
    static int directionFromAngle(int a0) { return 0; }
    static TrackedObject findById(int a0) { return null; }
    static Actor findByLinkId(int a0) { return null; }
    static int getDirection(int a0, int a1) { return 0; }
    static int indexOfById(int a0) { return 0; }
    static boolean isActive(Actor a0) { return false; }
    static boolean isGroupOne(int a0) { return false; }
    static boolean isGroupThree(int a0) { return false; }
    static boolean isGroupTwo(int a0) { return false; }
    static boolean isMovingType(int a0) { return false; }
    static boolean isRangedKind(int a0) { return false; }
    static void placeEntity(int a0, int a1, int a2, int a3, boolean a4, boolean a5, boolean a6, boolean a7, Object a8) {  }
    static int projectileDamage(int a0) { return 0; }
    void addFlags(int a0) {  }
    int advanceStep(int a0, int a1, int a2) { return 0; }
    void alignDirection() {  }
    int angleTo(Actor a0) { return 0; }
    void applyAction2(int a0) {  }
    void applyHit(int a0, int a1, boolean a2) {  }
    void applyScreenOffsets() {  }
    void attachChild(Actor a0, int a1, int a2, int a3, int a4, int a5) {  }
    boolean attachIndicator(int a0, int a1, int a2) { return false; }
    boolean canBeLocked() { return false; }
    boolean canBeLockedBoss() { return false; }
    boolean canBeLockedSpecial() { return false; }
    boolean canEnter() { return false; }
    void changeState(int a0) {  }
    void clearLinkedFlags() {  }
    void clearMotion() {  }
    void clearVelocity() {  }
    void clearVertical() {  }
    void computeScreenOffsets() {  }
    boolean decelerate(int a0) { return false; }
    void destroy() {  }
    void forceAction(int a0, int a1) {  }
    int getAnimId() { return 0; }
    int getCellX() { return 0; }
    int getDamage() { return 0; }
    int getDepth() { return 0; }
    int getFrame() { return 0; }
    int getFrameCount() { return 0; }
    Actor getLinkedOwner() { return null; }
    void grabbedBy(Actor a0) {  }
    boolean hasFlag(int a0) { return false; }
    boolean hasSubtypeEleven() { return false; }
    void hitDamage(int a0, int a1, int a2, int a3, int a4) {  }
    void initPickup() {  }
    boolean isAnimFinished() { return false; }
    boolean isBlockedBetween(Actor a0, Actor a1) { return false; }
    boolean isBoarding() { return false; }
    boolean isDone() { return false; }
    boolean isDowned() { return false; }
    boolean isElevated() { return false; }
    boolean isForcedUpdate() { return false; }
    boolean isHolding() { return false; }
    boolean isInMode(int a0) { return false; }
    boolean isKindNone() { return false; }
    boolean isKindZero() { return false; }
    boolean isLocked() { return false; }
    boolean isLowerTarget() { return false; }
    boolean isOnLowerLayer() { return false; }
    boolean isOnScreen() { return false; }
    boolean isSpecialType() { return false; }
    boolean isStatusFiveFree() { return false; }
    boolean isStatusFourFree() { return false; }
    boolean isStatusThreeFree() { return false; }
    boolean isTargetable() { return false; }
    boolean isTargetEnabled() { return false; }
    boolean isUpperTarget() { return false; }
    void placeAt(int a0, int a1, int a2) {  }
    void postUpdate() {  }
    void preUpdate() {  }
    void removeFlags(int a0) {  }
    void resetEffects() {  }
    void setAction(int a0, int a1) {  }
    void setActive() {  }
    void setBehavior(int a0) {  }
    void setDepth(int a0) {  }
    void setDirection(int a0) {  }
    void setFlipped(boolean a0) {  }
    void setMode(int a0) {  }
    void snapTo(Actor a0) {  }
    void spawn(int a0, int a1) {  }
    void stagger() {  }
    int stepToTarget(int a0, int a1) { return 0; }
    int sumCounts() { return 0; }
    void syncFlagToLink() {  }
    void syncLinkedFlags() {  }
    void takeDamage(int a0, int a1) {  }
    void takeHit(int a0, int a1) {  }
    void tickStatus() {  }
    void tryAttack(int a0, int a1, boolean a2) {  }
    boolean tryTransition(int a0) { return false; }
    void update(boolean a0) {  }
    void updateAction() {  }
    void updateAttachments() {  }
    void updateBox(int a0) {  }
    void updateEffect() {  }
    void updateNeighbourTiles() {  }
    int updateTileCache() { return 0; }
}
