package com.solsatra.android.GAND.GloftSPHO;

import android.graphics.Point;

import java.util.Arrays;

class Actor {
    // kinds with their own update: simple enemies, projectiles, bombs, the group D beam
    private static final int ENEMY = 1;
    private static final int PROJECTILE = 2;
    private static final int BOMB = 35;
    private static final int BEAM = 53;
    /** Type of the shots that kind-1 enemies fire (one of the types PlayerUnit takes hits from). */
    static final int ENEMY_SHOT = 8;
    // kind-1 enemy states: 3 firing, 5 alerted by a script, 21 held, 22 knocked back, 37 locked
    private static final int STAND = 0;
    private static final int FIRE = 3;
    private static final int ALERT = 5;
    private static final int HELD = 21;
    private static final int KNOCKED = 22;
    private static final int LOCKED = 37;
    // kind-22 state once its health is down to a quarter
    private static final int DOWNED = 23;
    // enemy animations (frame set 1), five facings each
    private static final int ANIM_STAND = 0;
    private static final int ANIM_FIRE = 5;
    private static final int ANIM_KNOCKED = 10;
    private static final int ANIM_LOCKED = 15;
    /** An enemy fires at the player within this many whole units, every FIRE_TICKS frames. */
    private static final int FIRE_RANGE = 360;
    private static final int FIRE_TICKS = 40;
    private static final int HOLD_TICKS = 16;
    private static final int STAGGER_TICKS = 8;
    /** Frames a shot flies before it is spent. */
    private static final int SHOT_LIFE = 48;
    /** Frames before a bomb goes off, and the radius (whole units) and damage of its blast. */
    private static final int FUSE_TICKS = 24;
    private static final int BLAST_RADIUS = 72;
    private static final int BLAST_DAMAGE = 60;
    /** Box size (whole units) of an actor with no frame to measure. */
    private static final int PLAIN_SIZE = 16;
    /** The action box (actionBox) lies ACTION_REACH whole units ahead along the facing, ACTION_SIZE square. */
    private static final int ACTION_REACH = 32;
    private static final int ACTION_SIZE = 40;
    /** Cells are 36 whole units square. */
    private static final int CELL = 36;
    // keyBindings layout: 0 left, 1 up, 2 right, 3 down, 4 up left, 5 up right, 6 down left,
    // 7 down right, 8 the actor's own cell (PlayerUnit.canMoveDir reads 1 with 4 and 5, 3 with 6 and 7)
    private static final int[] NEIGHBOUR_DX = { -1, 0, 1, 0, -1, 1, -1, 1, 0 };
    private static final int[] NEIGHBOUR_DY = { 0, -1, 0, 1, -1, -1, 1, 1, 0 };
    // tile code bits: 0x80 passable, the low 7 bits the cell type; a climbing cell marks its closed
    // sides with these
    private static final int EDGE_TOP = 0x100;
    private static final int EDGE_BOTTOM = 0x200;
    private static final int EDGE_LEFT = 0x400;
    private static final int EDGE_RIGHT = 0x800;

    /** Out of play: its health ran out (see isActive(Actor)); its update takes it off the list. */
    private boolean outOfPlay;
    /** Frames counted by the kind's own update (enemy fire timer, shot age, bomb fuse). */
    private int actionTicks;
    /** The mode isInMode tests; setMode sets it. */
    private int actorMode;
    /** Body box size in whole units given by createActor's record; 0 takes the frame's size. */
    private int bodyWidth;
    private int bodyHeight;
    /** The frame is drawn mirrored (facing left). */
    boolean flipped;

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
    Actor beam;
    Effect attachedEffect;
    int[] bounds;
    int[] actionBox;
    int busyTime;
    Actor child;
    int[] collisionRect;
    int depth;
    ScriptPlayer script;
    Effect overlayEffect;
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

    /** Script link id (a level actor's LINK, or GameWorld.bindActor); ids of 10000 and up in object tracks find actors by it. */
    int linkId;
    /** Behaviour chosen by a script for the secondary actor (2 or 5). */
    int behavior;

    /** The actor's id: the level's own id, the id a script gave an actor it made (placeEntity), or else its uid. */
    int id;
    /** The uid GameWorld.spawnActor gave (10000 and up, the level's actors first in order); scripts find it too. */
    int uid;

    Actor() {
        stats = new int[41];
        areaRect = new int[4];
        hitBox = new int[4];
        actionBox = new int[4];
        collisionRect = new int[4];
        keyBindings = new int[9];
        prevState = -1;
    }

    /** Facing 0..7 (0 up, then clockwise) to its 256-step angle: up 192, right 0, down 64, left 128. */
    static int angleFromDirection(int direction) {
        return (direction * 32 + 192) & 255;
    }

    /** The melee sweep of unit reaches actor only on the same layer (flag 512). */
    static boolean canInteract(Actor actor, Actor unit) {
        return actor.hasFlag(512) == unit.hasFlag(512);
    }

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

    /**
     * Puts an actor of this kind into play from a 15-short record (an "actor" row of level.txt, or a
     * dropped pickup): [1] its id (-1: keep the new uid), [2], [3] its position in whole units, [6]
     * its depth, [9] its facing, [10] its subtype (stats[0]), [11], [12] the width and
     * height of its area around the point, [13] its link id (LINK, -1 none), [14] enabled when not 0;
     * [0] repeats the kind and [4], [5], [7], [8] are not read. GameWorld.spawnActor gives it health,
     * frames, a uid and its place in GameWorld.actors.
     */
    static Actor createActor(int kind, short[] record) {
        Actor actor = GameWorld.spawnActor(GLLib.toFixed(record[2]), GLLib.toFixed(record[3]), kind, record[10]);
        if (record[1] >= 0) {
            actor.id = record[1];
        }
        actor.depth = record[6];
        actor.stats[35] = record[9];
        // updateBox(0) keeps the area this size around the actor as it moves
        actor.bodyWidth = record[11];
        actor.bodyHeight = record[12];
        actor.updateBox(0);
        actor.linkId = record[13];
        actor.enabled = record[14] != 0;
        return actor;
    }

    /** 256-step angle to the nearest facing 0..7 (0 up, 2 right, 4 down, 6 left). */
    static int directionFromAngle(int angle) {
        return ((angle + 80) & 255) >> 5;
    }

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

    /** Facing 0..7 of the vector (dx, dy). */
    static int getDirection(int dx, int dy) {
        return directionFromAngle(GLLib.angleOf(dx, dy));
    }

    /** Position of the tracked object with this id in objects, or -1. */
    static int indexOfById(int id) {
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objects[i] != null && objects[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the actor is out of play (its health ran out, or there is none) or asleep (see
     * isAwake), so it is neither targeted nor hit.
     */
    static boolean isActive(Actor actor) {
        return actor == null || actor.outOfPlay || !actor.isAwake();
    }

    /** A climbing cell whose bottom side is closed: a unit moving down stops there. */
    static boolean isGroupOne(int tileCode) {
        return (tileCode & EDGE_BOTTOM) != 0;
    }

    /** A climbing cell whose right side is closed: a unit moving right stops there. */
    static boolean isGroupThree(int tileCode) {
        return (tileCode & EDGE_RIGHT) != 0;
    }

    /** A climbing cell whose left side is closed: a unit moving left stops there. */
    static boolean isGroupTwo(int tileCode) {
        return (tileCode & EDGE_LEFT) != 0;
    }

    /** Kinds that move and fight, so melee knocks and alerts them: enemies 1, 22 and 41. */
    static boolean isMovingType(int kind) {
        return kind == 1 || kind == 22 || kind == 41;
    }

    /** A climbing cell whose top side is closed: a unit moving up stops there. */
    static boolean isRangedKind(int tileCode) {
        return (tileCode & EDGE_TOP) != 0;
    }

    /**
     * Puts a new actor of this kind into play at fixed-point (x, y): upperLayer adds flag 512,
     * onTop orders it above others (depth 70, else 20), active and enabled set those fields,
     * and id is the id that the making script's type-3 track looks up.
     */
    static void placeEntity(int kind, int x, int y, int param, boolean upperLayer, boolean active, boolean onTop,
            boolean enabled, int id) {
        Actor actor = GameWorld.spawnActor(x, y, kind, param);
        if (actor == null) {
            return;
        }
        if (upperLayer) {
            actor.flags |= 512;
        }
        actor.depth = onTop ? 70 : 20;
        actor.isActive = active;
        actor.enabled = enabled;
        actor.id = id;
    }

    /** Damage that an enemy shot of this type does to the player (0 for types that are not enemy shots). */
    static int projectileDamage(int type) {
        switch (type) {
        case 5:
        case 8:
            return 10;
        case 9:
        case 11:
            return 15;
        case 16:
            return 5;
        case 20:
        case 21:
        case 22:
        case 23:
            return 20;
        case 7:
        case 29:
            return 25;
        default:
            return 0;
        }
    }

    void addFlags(int bits) {
        flags |= bits;
    }

    /**
     * The animation id of base animation anim for a facing; group 0 holds five ids per animation
     * (up, up right, right, down right, down), group 1 three (up, side, down), group 2 one. Left
     * facings use the right ones drawn mirrored, so this also sets flipped; a negative anim (none)
     * stays -1.
     */
    int advanceStep(int anim, int group, int direction) {
        if (anim < 0) {
            return -1;
        }
        int facing = direction & 7;
        if (group == 2) {
            return anim;
        }
        setFlipped(facing > 4);
        int side = facing <= 4 ? facing : 8 - facing;
        if (group == 0) {
            return anim + side;
        }
        return anim + (side == 0 ? 0 : side == 4 ? 2 : 1);
    }

    /** Turns the actor (stats[35], the facing) towards the player. */
    void alignDirection() {
        if (GameWorld.player != null) {
            stats[35] = getDirection(GameWorld.player.posX - posX, GameWorld.player.posY - posY);
        }
    }

    /** 256-step angle from this actor to another. */
    int angleTo(Actor other) {
        return GLLib.angleOf(other.posX - posX, other.posY - posY);
    }

    /**
     * Puts an enemy into a numbered state with its animation: 22 knocked back (it slides on its
     * velocity), 37 locked (it stands and holds its fire, the player's pendingTarget for the
     * finisher), 5 alerted (it fires at the next chance), any other it stands in.
     */
    void applyAction2(int action) {
        state = action;
        actionTicks = 0;
        if (action == KNOCKED) {
            forceAction(advanceStep(ANIM_KNOCKED, 0, stats[35]), 1);
        } else if (action == LOCKED) {
            forceAction(advanceStep(ANIM_LOCKED, 0, stats[35]), -1);
            GameWorld.player.pendingTarget = this;
        } else {
            if (action == ALERT) {
                actionTicks = FIRE_TICKS - 1;
            }
            forceAction(advanceStep(ANIM_STAND, 0, stats[35]), -1);
        }
    }

    /**
     * Damage to a kind-22 actor; down to a quarter of its health it is downed (isDowned) and
     * becomes the player's pendingTarget.
     */
    void applyHit(int amount, int hitType, boolean interrupt) {
        loseHealth(amount);
        if (!outOfPlay && stats[4] <= stats[3] / 4 && state != DOWNED) {
            state = DOWNED;
            clearMotion();
            GameWorld.player.pendingTarget = this;
        }
    }

    /** Lowers health; at 0 the actor is out of play. */
    private void loseHealth(int amount) {
        if (outOfPlay || amount <= 0) {
            return;
        }
        stats[4] -= amount;
        if (stats[4] <= 0) {
            stats[4] = 0;
            outOfPlay = true;
            clearMotion();
        }
    }

    /** In play with health left and on screen: the readiness every targetable kind shares. */
    private boolean isLive() {
        return !outOfPlay && stats[4] > 0 && isOnScreen();
    }

    /** A hit through the damage call of this actor's kind, as PlayerUnit.attackNearbyEnemies makes it. */
    private void receiveHit(int amount, int hitType) {
        switch (kind) {
        case 1:
            placeAt(amount, hitType, -1);
            break;
        case 12:
            takeDamage(amount, -1);
            break;
        case 22:
            applyHit(amount, hitType, true);
            break;
        case 39:
            hitDamage(0, 0, amount, hitType, -1);
            break;
        case 41:
            tryAttack(amount, hitType, true);
            break;
        default:
            break;
        }
    }

    /** Kinds that take hits from shots and blasts. */
    private static boolean isHittable(int kind) {
        return isMovingType(kind) || kind == 12 || kind == 39;
    }

    /**
     * A kind-1 enemy stands facing the player and, while the player is within FIRE_RANGE on its
     * layer, fires an ENEMY_SHOT at it every FIRE_TICKS frames; knocked back it slides to a stop,
     * held it waits HOLD_TICKS frames, locked it holds still.
     */
    private void updateEnemy() {
        PlayerUnit player = GameWorld.player;
        switch (state) {
        case KNOCKED:
            if (decelerate(256)) {
                applyAction2(STAND);
            }
            break;
        case HELD:
            if (++actionTicks > HOLD_TICKS) {
                applyAction2(STAND);
            }
            break;
        case LOCKED:
            break;
        case FIRE:
            if (isAnimFinished()) {
                applyAction2(STAND);
            }
            break;
        default:
            if (player == null || player.stats[4] <= 0 || busyTime > 0 || !canInteract(this, player)) {
                break;
            }
            int dx = (player.posX - posX) >> 8;
            int dy = (player.posY - posY) >> 8;
            if (dx * dx + dy * dy > FIRE_RANGE * FIRE_RANGE) {
                break;
            }
            setDirection(getDirection(dx, dy));
            if (++actionTicks >= FIRE_TICKS) {
                Actor shot = GameWorld.spawnProjectile(ENEMY_SHOT, angleTo(player), posX, posY,
                        projectileDamage(ENEMY_SHOT), posX, posY, false, flags & 0x200, player);
                shot.owner = this;
                state = FIRE;
                actionTicks = 0;
                forceAction(advanceStep(ANIM_FIRE, 0, stats[35]), 1);
            }
            break;
        }
    }

    /**
     * A projectile flies on its velocity; a player shot that meets a live hittable actor hits it
     * with its damage (stats[1]) and is spent (state 2). Enemy shots are tested by the player. A
     * shot is also spent after SHOT_LIFE frames or outside worldBounds; a spent shot leaves the list.
     */
    private void updateShot() {
        if (state != 2) {
            posX += velX;
            posY += velY;
            updateBox(0);
            if (owner != null && owner == GameWorld.player) {
                for (int i = 0; i < GameWorld.actorCount; i++) {
                    Actor actor = GameWorld.actors[i];
                    if (actor != null && isHittable(actor.kind) && !isActive(actor) && !actor.hasFlag(64)) {
                        actor.updateBox(0);
                        if (!GameWorld.isEmpty(actor.areaRect) && GameWorld.intersects(areaRect, actor.areaRect)) {
                            actor.receiveHit(stats[1], 17);
                            state = 2;
                            break;
                        }
                    }
                }
            }
            int x = posX >> 8;
            int y = posY >> 8;
            int[] world = GameWorld.worldBounds;
            if (++actionTicks > SHOT_LIFE || world != null
                    && (x < world[0] || y < world[1] || x > world[2] || y > world[3])) {
                state = 2;
            }
        }
        if (state == 2) {
            GameWorld.removeProjectile(this);
        }
    }

    /** A bomb waits FUSE_TICKS frames, then hits every hittable actor within BLAST_RADIUS and is gone. */
    private void updateBomb() {
        if (++actionTicks < FUSE_TICKS) {
            return;
        }
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor actor = GameWorld.actors[i];
            if (actor != null && actor != this && isHittable(actor.kind) && !isActive(actor)) {
                int dx = (actor.posX - posX) >> 8;
                int dy = (actor.posY - posY) >> 8;
                if (dx * dx + dy * dy <= BLAST_RADIUS * BLAST_RADIUS) {
                    actor.receiveHit(BLAST_DAMAGE, 18);
                }
            }
        }
        outOfPlay = true;
    }

    /**
     * The beam hits every live hittable actor its box overlaps with the player's weapon damage,
     * every third frame (as PlayerUnit.updateDialog drains the stock).
     */
    private void updateBeam() {
        for (int i = 0; GLLib.frameCounter % 3 == 0 && i < GameWorld.actorCount; i++) {
            Actor actor = GameWorld.actors[i];
            if (actor != null && isHittable(actor.kind) && !isActive(actor) && !actor.hasFlag(64)) {
                actor.updateBox(0);
                if (GameWorld.intersects(areaRect, actor.areaRect)) {
                    actor.receiveHit(GameWorld.player.getDamage(), 17);
                }
            }
        }
    }

    /** Sets rect to a box of w x h whole units centred on the fixed-point point (x, y). */
    private static void setRect(int[] rect, int x, int y, int w, int h) {
        rect[0] = x - (w << 7);
        rect[1] = y - (h << 7);
        rect[2] = x + (w << 7);
        rect[3] = y + (h << 7);
    }

    /** Places the actor at its screen position (screenX, screenY) in the world, given the camera. */
    void applyScreenOffsets() {
        posX = (GameWorld.camX + screenX) << 8;
        posY = (GameWorld.camY + screenY) << 8;
    }

    /**
     * Hangs a new child on parent showing piece index (kept in the child's subFrame), in the given
     * mode (its state), offset by (dx, dy) whole units; layer is added to the parent's depth
     * (order), a negative layer keeps the parent's.
     */
    void attachChild(Actor parent, int index, int mode, int dx, int dy, int layer) {
        child = new Actor();
        child.owner = parent;
        child.subFrame = index;
        child.state = mode;
        child.posX = parent.posX + (dx << 8);
        child.posY = parent.posY + (dy << 8);
        child.depth = parent.depth + Math.max(layer, 0);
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

    /** A kind-1 enemy can be aimed at while it is in play and on screen and not held. */
    boolean canBeLocked() {
        return isLive() && state != HELD;
    }

    /** A kind-41 actor can be aimed at while it is in play and on screen. */
    boolean canBeLockedBoss() {
        return isLive();
    }

    /** A kind-22 actor can be aimed at while it is in play and on screen. */
    boolean canBeLockedSpecial() {
        return isLive();
    }

    /** A kind-12 object can be aimed at and struck while it is in play and on screen. */
    boolean canEnter() {
        return isLive();
    }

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

    /** Stops all movement: velocity and sub-velocity on both axes. */
    void clearMotion() {
        velX = 0;
        velY = 0;
        pendingVelX = 0;
        pendingVelY = 0;
    }

    /** Stops the horizontal movement. */
    void clearVelocity() {
        velX = 0;
        pendingVelX = 0;
    }

    /** Stops the vertical movement. */
    void clearVertical() {
        velY = 0;
        pendingVelY = 0;
    }

    /** Screen position (screenX, screenY) of the actor's world position under the camera. */
    void computeScreenOffsets() {
        screenX = GameWorld.toScreenX(posX);
        screenY = GameWorld.toScreenY(posY);
    }

    /**
     * Moves one frame on the velocity (stopping short of a tile this actor cannot enter) and takes
     * amount off each axis' speed; true once the actor stands still.
     */
    boolean decelerate(int amount) {
        int nextX = posX + velX;
        int nextY = posY + velY;
        if (tryTransition(GameWorld.getTileCode(nextX >> 8, nextY >> 8))) {
            posX = nextX;
            posY = nextY;
        } else {
            velX = 0;
            velY = 0;
        }
        velX = velX > 0 ? Math.max(0, velX - amount) : Math.min(0, velX + amount);
        velY = velY > 0 ? Math.max(0, velY - amount) : Math.min(0, velY + amount);
        return velX == 0 && velY == 0;
    }

    /** Takes the actor out of play: its script, effect and child go, and it is disabled. */
    void destroy() {
        script = null;
        if (overlayEffect != null) {
            overlayEffect.free();
            overlayEffect = null;
        }
        child = null;
        enabled = false;
        isActive = false;
    }

    /** Starts an animation from its first step even when it is the one playing (loop as in SpriteRenderer.play). */
    void forceAction(int anim, int loop) {
        if (sprite != null) {
            sprite.play(anim, loop);
        }
    }

    /** Id of the animation playing, -1 for none. */
    int getAnimId() {
        return sprite != null ? sprite.getAnim() : -1;
    }

    /** The current action (animation) id, which script event 8 applies anew; -1 for none. */
    int getCellX() {
        return getAnimId();
    }

    /** Damage of this actor's shots: the player's weapon damage, an enemy's ENEMY_SHOT damage. */
    int getDamage() {
        if (this == GameWorld.player) {
            return GameWorld.getWeaponDamage(GameWorld.getWeaponId(GameWorld.player.slot));
        }
        return projectileDamage(ENEMY_SHOT);
    }

    /** Draw order (70 on the upper layer, 20 on the lower). */
    int getDepth() {
        return depth;
    }

    /** Step of the current animation. */
    int getFrame() {
        return sprite != null ? sprite.getStep() : 0;
    }

    /** Number of steps of the current animation. */
    int getFrameCount() {
        return sprite != null ? sprite.getStepCount() : 0;
    }

    /** The actor that owns this one (a shot's shooter), or itself when it has no owner. */
    Actor getLinkedOwner() {
        return owner != null ? owner : this;
    }

    /** Held by another actor: it stops, faces the holder and waits HOLD_TICKS frames (state 21). */
    void grabbedBy(Actor holder) {
        clearMotion();
        snapTo(holder);
        state = HELD;
        actionTicks = 0;
    }

    /** Any of the bits is set. */
    boolean hasFlag(int bits) {
        return (flags & bits) != 0;
    }

    /** A carrier of subtype (stats[0]) 11, which carries along its vertical movement. */
    boolean hasSubtypeEleven() {
        return stats[0] == 11;
    }

    /** Damage to a kind-39 actor, struck at offset (dx, dy). */
    void hitDamage(int dx, int dy, int amount, int hitType, int direction) {
        loseHealth(amount);
    }

    /** Readies a pickup made by createActor: it stands (state 0) showing its subtype's animation. */
    void initPickup() {
        state = 0;
        forceAction(stats[0], -1);
        updateBox(0);
    }

    /** The current animation played out (a looped one never does); true with none. */
    boolean isAnimFinished() {
        return sprite == null || sprite.isFinished();
    }

    /** Active, enabled and not dormant (flag 32): only then does it take part in play (setActive wakes it). */
    boolean isAwake() {
        return isActive && enabled && !hasFlag(32);
    }

    /**
     * The straight line between two actors crosses a cell that is not ground (type 1, 12 or 13);
     * probed every half cell.
     */
    boolean isBlockedBetween(Actor from, Actor to) {
        int x0 = from.posX >> 8;
        int y0 = from.posY >> 8;
        int dx = (to.posX >> 8) - x0;
        int dy = (to.posY >> 8) - y0;
        int steps = Math.max(Math.abs(dx), Math.abs(dy)) / (CELL / 2);
        for (int i = 1; i < steps; i++) {
            int type = GameWorld.getCellType((x0 + dx * i / steps) / CELL, (y0 + dy * i / steps) / CELL);
            if (type != 1 && type != 12 && type != 13) {
                return true;
            }
        }
        return false;
    }

    /** The actor stands on a climbing cell (one with closed sides marked, see isGroupOne). */
    boolean isBoarding() {
        return (keyBindings[8] & (EDGE_TOP | EDGE_BOTTOM | EDGE_LEFT | EDGE_RIGHT)) != 0;
    }

    /** True when the actor's current animation has played out (or it has none). */
    boolean isDone() {
        return sprite == null || sprite.isFinished();
    }

    /** A kind-22 actor brought down to a quarter of its health, ready for a finisher. */
    boolean isDowned() {
        return state == DOWNED && !outOfPlay;
    }

    /** On the upper layer (flag 512). */
    boolean isElevated() {
        return hasFlag(512);
    }

    /** Flag 131072 keeps the actor's logic running in frames that are otherwise skipped. */
    boolean isForcedUpdate() {
        return hasFlag(131072);
    }

    /** True while the actor holds its beam. */
    boolean isHolding() {
        return beam != null;
    }

    /** The mode set by setMode (0 until one is set); the player's setMode sets its type (GameWorld.savedType). */
    boolean isInMode(int mode) {
        return (this instanceof PlayerUnit ? GameWorld.savedType : actorMode) == mode;
    }

    /** A damage source with no owner behind it (not a shot). */
    boolean isKindNone() {
        return owner == null;
    }

    /** Subtype (stats[0]) 0. */
    boolean isKindZero() {
        return stats[0] == 0;
    }

    /** A kind-1 enemy locked (state 37) at a quarter of its health: it holds still and can be finished. */
    boolean isLocked() {
        return state == LOCKED;
    }

    /** A kind-39 target on the lower layer. */
    boolean isLowerTarget() {
        return !hasFlag(512);
    }

    boolean isOnLowerLayer() {
        return !hasFlag(512);
    }

    /** Within the 854 x 480 view of the camera, give or take a cell. */
    boolean isOnScreen() {
        int x = (posX >> 8) - GameWorld.camX;
        int y = (posY >> 8) - GameWorld.camY;
        return x >= -CELL && x <= 854 + CELL && y >= -CELL && y <= 480 + CELL;
    }

    /** A carrier of a moving subtype (stats[0] not 0), which carries along its movement. */
    boolean isSpecialType() {
        return stats[0] != 0;
    }

    /** An enemy alerted by a script (state 5): it is not knocked back. */
    boolean isStatusFiveFree() {
        return state == ALERT;
    }

    /** An enemy already knocked back (state 22): a new knockback does not restart the slide. */
    boolean isStatusFourFree() {
        return state == KNOCKED;
    }

    /** An enemy firing (state 3): it is not knocked back. */
    boolean isStatusThreeFree() {
        return state == FIRE;
    }

    /** A kind-39 target is in play with health left. */
    boolean isTargetable() {
        return !outOfPlay && stats[4] > 0;
    }

    /** A kind-39 target counts while it is on screen. */
    boolean isTargetEnabled() {
        return isOnScreen();
    }

    /** A kind-39 target on the upper layer. */
    boolean isUpperTarget() {
        return hasFlag(512);
    }

    /**
     * Damage to a kind-1 enemy (9999 finishes it); a standing enemy that survives fires back sooner,
     * and down to a quarter of its health it is locked, like a downed kind 22.
     */
    void placeAt(int amount, int hitType, int direction) {
        loseHealth(amount);
        if (!outOfPlay && state == STAND) {
            actionTicks = Math.max(actionTicks, FIRE_TICKS / 2);
        }
        if (!outOfPlay && stats[4] <= stats[3] / 4 && state != LOCKED) {
            applyAction2(LOCKED);
        }
    }

    /** End of the frame: the actor moves on its velocity (kept inside worldBounds) and its boxes follow. */
    void postUpdate() {
        posX += velX + pendingVelX;
        posY += velY + pendingVelY;
        int[] world = GameWorld.worldBounds;
        if (world != null) {
            posX = Math.max(world[0] << 8, Math.min(world[2] << 8, posX));
            posY = Math.max(world[1] << 8, Math.min(world[3] << 8, posY));
        }
        computeScreenOffsets();
        if (sprite != null) {
            sprite.setPosition(screenX, screenY);
        }
        updateBox(0);
    }

    /**
     * Start of the frame: the body boxes (areaRect, collisionRect) are taken at the current
     * position, and the action box (actionBox) at the current step of the animation.
     */
    void preUpdate() {
        updateBox(0);
        updateBox(2);
        System.arraycopy(areaRect, 0, collisionRect, 0, 4);
    }

    void removeFlags(int bits) {
        flags &= ~bits;
    }

    /** Drops the extra animation layers and the attached effect. */
    void resetEffects() {
        animLayer2 = null;
        animLayer3 = null;
        animLayer4 = null;
        attachedEffect = null;
    }

    /**
     * Plays an animation (loop -1 for ever, n > 0 n times); the one already playing goes on
     * unless it has finished, so setting it again each frame does not restart it.
     */
    void setAction(int anim, int loop) {
        if (sprite != null && (anim != sprite.getAnim() || sprite.isFinished())) {
            sprite.play(anim, loop);
        }
    }

    /** Wakes the actor: flag 32 (dormant) goes and it is active and enabled. */
    void setActive() {
        flags &= ~32;
        isActive = true;
        enabled = true;
    }

    void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    void setDepth(int depth) {
        this.depth = depth;
    }

    /** Sets the facing (stats[35], 0..7). */
    void setDirection(int direction) {
        stats[35] = direction;
    }

    void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    void setMode(int mode) {
        actorMode = mode;
    }

    /** Turns to face another actor. */
    void snapTo(Actor other) {
        setDirection(getDirection(other.posX - posX, other.posY - posY));
    }

    /** Throws a bomb (kind 35) to the fixed-point point (x, y), on this actor's layer. */
    void spawn(int x, int y) {
        Actor bomb = GameWorld.spawnActor(x, y, BOMB, 0);
        if (bomb != null) {
            bomb.owner = this;
            bomb.flags |= flags & 512;
            bomb.depth = depth;
            bomb.forceAction(0, -1);
        }
    }

    /** A recoil: the actor is busy (busyTime) for STAGGER_TICKS frames; a busy enemy holds its fire. */
    void stagger() {
        busyTime = STAGGER_TICKS;
    }

    /**
     * Heads for targetNode at speed (fixed point per frame of 62 time units) for time units: sets
     * the velocity toward it, or places the actor on it and returns 1 once it is within one step.
     */
    int stepToTarget(int speed, int time) {
        if (targetNode == null) {
            return 1;
        }
        long dx = targetNode.x - posX;
        long dy = targetNode.y - posY;
        long step = (long) speed * time / GameWorld.FRAME_TIME;
        if (dx * dx + dy * dy <= step * step) {
            posX = targetNode.x;
            posY = targetNode.y;
            clearMotion();
            return 1;
        }
        int angle = GLLib.angleOf((int) dx, (int) dy);
        velX = (int) (GLLib.cos(angle) * step >> 8);
        velY = (int) (GLLib.sin(angle) * step >> 8);
        return 0;
    }

    /** Length of the current animation in frames (at least 1, so callers can divide by it). */
    int sumCounts() {
        int time = sprite != null ? sprite.getTotalTime() : 0;
        return Math.max(1, time / GameWorld.FRAME_TIME);
    }

    /** Gives every other actor bound to the same link id (linkId > 0; LINK -1 is none) this actor's flags. */
    void syncFlagToLink() {
        for (int i = 0; linkId > 0 && i < GameWorld.actorCount; i++) {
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

    /** Damage to a kind-12 object. */
    void takeDamage(int amount, int direction) {
        loseHealth(amount);
    }

    /** Damage to a downed kind-22 actor (9999 finishes it). */
    void takeHit(int amount, int hitType) {
        loseHealth(amount);
    }

    /** Per-frame status step: busyTime runs down. */
    void tickStatus() {
        if (busyTime > 0) {
            busyTime--;
        }
    }

    /** Damage to a kind-41 actor. */
    void tryAttack(int amount, int hitType, boolean interrupt) {
        loseHealth(amount);
    }

    /**
     * Whether the actor may stand on a tile of this code: the cell type (low 7 bits) must be
     * ground of its layer, 1 on the lower, 12 on the upper (flag 512), or 13 which joins both.
     */
    boolean tryTransition(int tileCode) {
        int type = tileCode & 0x7F;
        return type == 13 || type == (hasFlag(512) ? 12 : 1);
    }

    /**
     * One frame of an actor other than the player (PlayerUnit has its own): one out of play
     * leaves GameWorld.actors, and so does a beam (kind 53) the player has let go; one asleep
     * (isAwake) waits; projectiles (kind 2) fly, enemies (kind 1) act, bombs (kind 35) count down,
     * beams hurt; every one's animation runs while on screen, an enemy's off screen too.
     */
    void update(boolean skipped) {
        if (kind == PROJECTILE) {
            updateShot();
            return;
        }
        if (kind == BEAM && GameWorld.player.beam != this) {
            outOfPlay = true;
        }
        if (outOfPlay) {
            GameWorld.removeActor(this);
            return;
        }
        if (!isAwake()) {
            return;
        }
        preUpdate();
        tickStatus();
        if (sprite != null && (isOnScreen() || kind == ENEMY)) {
            sprite.tick(GLLib.frameTime);
        }
        if (!skipped || isForcedUpdate()) {
            if (kind == ENEMY) {
                updateEnemy();
            } else if (kind == BOMB) {
                updateBomb();
            } else if (kind == BEAM) {
                updateBeam();
            }
        }
        computeScreenOffsets();
        if (sprite != null) {
            sprite.setPosition(screenX, screenY);
        }
        updateBox(0);
    }

    /** Puts the actor to rest: flag 32 (dormant) is set, it stops and is no longer active. */
    void updateAction() {
        flags |= 32;
        isActive = false;
        velX = 0;
        velY = 0;
    }

    /** The extra animation layers follow the actor's screen position; a carried actor out of play is let go. */
    void updateAttachments() {
        SpriteRenderer[] layers = { animLayer2, animLayer3, animLayer4 };
        for (SpriteRenderer layer : layers) {
            if (layer != null) {
                layer.setPosition(screenX, screenY);
            }
        }
        if (isActive(beam)) {
            beam = null;
        }
    }

    /**
     * Refreshes a box, [left, top, right, bottom] in fixed point: 0 areaRect, the body (the current
     * frame's size centred on the position; a beam's reaches its frame's width from the position
     * along the player's facing, its frame's height across); 1 hitBox, the feet that probe walls
     * (half the frame's width up to 24, a quarter of its height up to 12); 2 actionBox, the action
     * box, ACTION_SIZE square ACTION_REACH ahead along the facing, set only on the first frame
     * (subFrame 0) of the animation's middle step - the step on which a shot leaves or a blow
     * lands - and empty (all 0) otherwise. actionBox[0], actionBox[1] is where a shot starts.
     */
    void updateBox(int which) {
        boolean framed = sprite != null && sprite.getStepCount() > 0;
        int w = framed ? sprite.getWidth() : PLAIN_SIZE;
        int h = framed ? sprite.getHeight() : PLAIN_SIZE;
        if (which == 0 && kind == BEAM) {
            int angle = angleFromDirection(GameWorld.player.stats[35]);
            int dx = GLLib.cos(angle) * w;
            int dy = GLLib.sin(angle) * w;
            setRect(areaRect, posX + dx / 2, posY + dy / 2, Math.max(Math.abs(dx) >> 8, h), Math.max(Math.abs(dy) >> 8, h));
        } else if (which == 0) {
            setRect(areaRect, posX, posY, bodyWidth > 0 ? bodyWidth : w, bodyHeight > 0 ? bodyHeight : h);
        } else if (which == 1) {
            setRect(hitBox, posX, posY, Math.min(w / 2, 24), Math.min(h / 4, 12));
        } else if (which == 2) {
            subFrame = framed ? sprite.frameIndex / GameWorld.FRAME_TIME : 0;
            if (framed && !sprite.isFinished() && sprite.getStep() == sprite.getStepCount() / 2 && subFrame == 0) {
                int angle = angleFromDirection(stats[35]);
                setRect(actionBox, posX + GLLib.cos(angle) * ACTION_REACH, posY + GLLib.sin(angle) * ACTION_REACH,
                        ACTION_SIZE, ACTION_SIZE);
            } else {
                Arrays.fill(actionBox, 0);
            }
        }
    }

    /** After an arc-move step set screenX, screenY: the world position follows the screen point. */
    void updateEffect() {
        posX = (GameWorld.camX + screenX) << 8;
        posY = (GameWorld.camY + screenY) << 8;
        if (sprite != null) {
            sprite.setPosition(screenX, screenY);
        }
        updateNeighbourTiles();
    }

    /** Reads the tile codes of the eight neighbour cells and the actor's own into keyBindings. */
    void updateNeighbourTiles() {
        int x = posX >> 8;
        int y = posY >> 8;
        for (int i = 0; i < keyBindings.length; i++) {
            keyBindings[i] = GameWorld.getTileCode(x + NEIGHBOUR_DX[i] * CELL, y + NEIGHBOUR_DY[i] * CELL);
        }
    }

    /** Reads the tile code of the actor's own cell into keyBindings[8] and returns the cell type (1, 12, 13 ...). */
    int updateTileCache() {
        keyBindings[8] = GameWorld.getTileCode(posX >> 8, posY >> 8);
        return GameWorld.getCellType((posX >> 8) / CELL, (posY >> 8) / CELL);
    }
}
