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
    /** Script link id (GameWorld.bindActor); ids of 10000 and up in object tracks find actors by it. */
    int linkId;
    /** Behaviour chosen by a script for the secondary actor (2 or 5). */
    int behavior;

    static int clearFlags(int bits, int mask) {
        return bits & ~mask;
    }

    /** Drops the anchor point that an earlier script recorded (script command 4), for a newly started script. */
    static void clearSnapshot() {
        anchorX = 0;
        anchorY = 0;
    }

    static int combineFlags(int bits, int mask) {
        return bits | mask;
    }
    static Actor createActor(int a0, short[] a1) { return null; }
    static int directionFromAngle(int a0) { return 0; }
    /** The tracked object with this id, or null. */
    static TrackedObject findById(int id) {
        int index = indexOfById(id);
        return index >= 0 ? objects[index] : null;
    }

    /** The first actor in play bound to this link id, or null. */
    static Actor findByLinkId(int linkId) {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i] != null && GameWorld.actors[i].linkId == linkId) {
                return GameWorld.actors[i];
            }
        }
        return null;
    }
    static int getDirection(int a0, int a1) { return 0; }
    /** Position of the tracked object with this id in objects, or -1. */
    static int indexOfById(int id) {
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objects[i] != null && objects[i].id == id) {
                return i;
            }
        }
        return -1;
    }
    static boolean isActive(Actor a0) { return false; }
    static boolean isGroupOne(int a0) { return false; }
    static boolean isGroupThree(int a0) { return false; }
    static boolean isGroupTwo(int a0) { return false; }
    static boolean isMovingType(int a0) { return false; }
    static boolean isRangedKind(int a0) { return false; }
    /**
     * Puts a new actor of this kind into play at fixed-point (x, y): upperLayer adds flag 512,
     * onTop orders it above others (cooldown3 70, else 20), active and enabled set those fields,
     * and controller becomes its scriptTarget.
     */
    static void placeEntity(int kind, int x, int y, int param, boolean upperLayer, boolean active, boolean onTop,
            boolean enabled, Object controller) {
        Actor actor = GameWorld.spawnActor(x, y, kind, param);
        if (actor == null) {
            return;
        }
        if (upperLayer) {
            actor.flags |= 512;
        }
        actor.cooldown3 = onTop ? 70 : 20;
        actor.isActive = active;
        actor.enabled = enabled;
        actor.scriptTarget = controller;
    }
    static int projectileDamage(int a0) { return 0; }
    void addFlags(int a0) {  }
    int advanceStep(int a0, int a1, int a2) { return 0; }
    /** Turns the actor (stats[35], the facing) towards the player. */
    void alignDirection() {
        if (GameWorld.player != null) {
            stats[35] = getDirection(GameWorld.player.posX - posX, GameWorld.player.posY - posY);
        }
    }
    int angleTo(Actor a0) { return 0; }
    void applyAction2(int a0) {  }
    void applyHit(int a0, int a1, boolean a2) {  }
    /** Places the actor at its screen position (screenX, screenY) in the world, given the camera. */
    void applyScreenOffsets() {
        posX = (GameWorld.camX + screenX) << 8;
        posY = (GameWorld.camY + screenY) << 8;
    }

    /**
     * Hangs a new child on parent showing piece index (kept in the child's subFrame), in the given
     * mode (its state), offset by (dx, dy) whole units; layer is added to the parent's cooldown3
     * (order), a negative layer keeps the parent's.
     */
    void attachChild(Actor parent, int index, int mode, int dx, int dy, int layer) {
        child = new Actor();
        child.owner = parent;
        child.subFrame = index;
        child.state = mode;
        child.posX = parent.posX + (dx << 8);
        child.posY = parent.posY + (dy << 8);
        child.cooldown3 = parent.cooldown3 + Math.max(layer, 0);
        child.enabled = true;
    }

    /**
     * Shows the button indicator id (kept in the child's state) on this actor's child at
     * fixed-point (x, y), making the child when there is none. Returns true when the indicator was
     * not already showing that id.
     */
    boolean attachIndicator(int id, int x, int y) {
        if (child == null) {
            child = new Actor();
            child.owner = this;
        }
        boolean changed = !child.enabled || child.state != id;
        child.state = id;
        child.posX = x;
        child.posY = y;
        child.enabled = true;
        return changed;
    }
    boolean canBeLocked() { return false; }
    boolean canBeLockedBoss() { return false; }
    boolean canBeLockedSpecial() { return false; }
    boolean canEnter() { return false; }
    void changeState(int newState) {
        prevState = state;
        state = newState;
    }

    /** Hides the child (the button indicator) and clears the flags it took from this actor. */
    void clearLinkedFlags() {
        if (child != null) {
            child.enabled = false;
            child.flags = 0;
        }
    }
    void clearMotion() {  }
    void clearVelocity() {  }
    void clearVertical() {  }
    void computeScreenOffsets() {  }
    boolean decelerate(int a0) { return false; }
    /** Takes the actor out of play: its script, effect and child go, and it is disabled. */
    void destroy() {
        effect = null;
        if (effect2 != null) {
            effect2.free();
            effect2 = null;
        }
        child = null;
        enabled = false;
        isActive = false;
    }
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
    /** True when the actor's current animation has played out (or it has none). */
    boolean isDone() {
        return sprite == null || sprite.isFinished();
    }
    boolean isDowned() { return false; }
    boolean isElevated() { return false; }
    boolean isForcedUpdate() { return false; }
    /** True while the actor carries an attached actor (attachedB). */
    boolean isHolding() {
        return attachedB != null;
    }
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
    /** Wakes the actor: flag 32 (dormant) goes and it is active and enabled. */
    void setActive() {
        flags &= ~32;
        isActive = true;
        enabled = true;
    }

    void setBehavior(int behavior) {
        this.behavior = behavior;
    }
    void setDepth(int a0) {  }
    void setDirection(int a0) {  }
    void setFlipped(boolean a0) {  }
    void setMode(int a0) {  }
    void snapTo(Actor a0) {  }
    void spawn(int a0, int a1) {  }
    void stagger() {  }
    int stepToTarget(int a0, int a1) { return 0; }
    int sumCounts() { return 0; }
    /** Gives every other actor bound to the same link id (linkId != 0) this actor's flags. */
    void syncFlagToLink() {
        for (int i = 0; linkId != 0 && i < GameWorld.actorCount; i++) {
            Actor other = GameWorld.actors[i];
            if (other != null && other != this && other.linkId == linkId) {
                other.flags = flags;
            }
        }
    }

    /** The child (the button indicator) takes this actor's flags, so it is drawn on the same layer. */
    void syncLinkedFlags() {
        if (child != null) {
            child.flags = flags;
        }
    }
    void takeDamage(int a0, int a1) {  }
    void takeHit(int a0, int a1) {  }
    void tickStatus() {  }
    void tryAttack(int a0, int a1, boolean a2) {  }
    boolean tryTransition(int a0) { return false; }
    void update(boolean a0) {  }
    /** Puts the actor to rest: flag 32 (dormant) is set, it stops and is no longer active. */
    void updateAction() {
        flags |= 32;
        isActive = false;
        velX = 0;
        velY = 0;
    }
    void updateAttachments() {  }
    void updateBox(int a0) {  }
    void updateEffect() {  }
    void updateNeighbourTiles() {  }
    int updateTileCache() { return 0; }
}
